/*
 * Callbacks from CardService: the fetched image, or a failure.
 */
package com.quatarel.smartsante.model.service;

import android.graphics.drawable.BitmapDrawable;

public interface ICardService {
	void onGetImage(BitmapDrawable image);
	void onImageFail();
}
