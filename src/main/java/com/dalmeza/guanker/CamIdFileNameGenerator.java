package com.dalmeza.guanker;

import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

class CamIdFileNameGenerator implements FileNameGenerator {

	private final static Md5FileNameGenerator md5 = new Md5FileNameGenerator();

	private static final String HASH_ALGORITHM = "CAMID";
	private static final int RADIX = 10 + 26;

	public String generate(String imageUri) {
		String s = "";
		// An empty URI returns an empty name and skips the MD5 fallback.
		if (imageUri.length() == 0) {
			s = "";
		} else {
			int paramPos = imageUri.indexOf("cameraid=");
			if (paramPos >= 0) {
				s = imageUri.substring(paramPos + "cameraid=".length(), paramPos + "cameraid=".length() + 15);
			} else {
				paramPos = imageUri.indexOf("file://");
				if (paramPos >= 0) {
					int lastFileNamePosition = imageUri.lastIndexOf("/");
					int suffixPos = imageUri.lastIndexOf(".");
					if (suffixPos < lastFileNamePosition) {// a name without an extension
						suffixPos = imageUri.length();
					}
					s = imageUri.substring(lastFileNamePosition + 1, suffixPos);
				} else {
					if (imageUri.length() >= 23) {
						if (Character.isDigit(imageUri.charAt(8)))
							s = imageUri.substring(8, 23);
					}
				}
			}

			if (s.length() <= 0) {
				s = md5.generate(imageUri);
			} else {
				Log.e("CamIdFileNameGenerator", "s :" + s);
			}
		}

		return s;
	}
}
