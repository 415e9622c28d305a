package com.rallevik.android.glid.config;

/**
 * Glide缓存配置类。
 */
@SuppressWarnings("all")
public class GlideCatchConfig {

	/**
	 * 设置缓存文件夹名称。
	 */
	public static final String GLIDE_CATCH_DIR = "image_catch";

	/**
	 * 设置缓存大小（字节）。
	 */
	public static final int  GLIDE_CATCH_SIZE = 150000000;

}
