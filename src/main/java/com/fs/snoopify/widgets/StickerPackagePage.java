package com.fs.snoopify.widgets;

import com.fs.snoopify.model.StickerPackage;

/**
 * One page of the sticker pager: two packs, the second missing on an odd last page.
 */
public class StickerPackagePage {
	private StickerPackage pack1;
	private StickerPackage pack2;

	public StickerPackage getPack1() {
		return pack1;
	}

	public void setPack1(StickerPackage pack1) {
		this.pack1 = pack1;
	}

	/**
	 * Null when this page holds a single pack; callers must check before use.
	 */
	public StickerPackage getPack2() {
		return pack2;
	}

	public void setPack2(StickerPackage pack2) {
		this.pack2 = pack2;
	}
}
