package com.fs.snoopify.model;

/**
 * One sticker pack: its images are named by the prefix and 1 to numberOfStickers.
 */
public class StickerPackage {
	private final String imagePrefix;
	private final String productId;
	private final int numberOfStickers;
	private boolean paid;
	private final double price;

	public StickerPackage(String imagePrefix, String productId, int numberOfStickers, boolean paid, double price) {
		this.imagePrefix = imagePrefix;
		this.productId = productId;
		this.numberOfStickers = numberOfStickers;
		this.paid = paid;
		this.price = price;
	}

	public String getImagePrefix() {
		return imagePrefix;
	}

	public String getProductId() {
		return productId;
	}

	public int getNumberOfStickers() {
		return numberOfStickers;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	public String toString() {
		return "StickerPackage[" + productId + ", " + imagePrefix + ", paid=" + paid + ", price=" + price + "]";
	}
}
