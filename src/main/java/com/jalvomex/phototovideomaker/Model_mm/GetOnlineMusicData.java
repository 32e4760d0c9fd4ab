package com.jalvomex.phototovideomaker.Model_mm;

import java.util.ArrayList;
import java.util.List;

/**
 * The online catalogue as get_all_products.php answers it: {"products":[...]}.
 */
public class GetOnlineMusicData {
    private List<Product> products = new ArrayList<>();

    public List<Product> getProducts() {
        return products;
    }
}
