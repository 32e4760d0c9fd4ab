/*
 * Checked exception carrying a message that FFmpeg is not supported; nothing beyond Exception.
 */
package com.jalvomex.phototovideomaker.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

	public FFmpegNotSupportedException(String msg) {
		super(msg);
	}

	private static final long serialVersionUID = -441966701595002495L;

}
