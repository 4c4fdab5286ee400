package com.ibm.eserver.ic.navigation;

import java.awt.Image;

/**
   Struct-like class for containing navigation images.
*/
public
class NavigationImages {
	// Slots: 0 open, 1 closed, 2 document, 3 PDF, 4 Redbook.
	private Image[] images = new Image[5];


	/**
	   The default constructor.  This constructor does not set any images... use
	   this constructor if you are going to set the images after instantiation.
	*/
	public
	NavigationImages() {
	}

	/**
	   A constructor that takes all the possible images and uses them.
	*/
	public
	NavigationImages(Image _open, Image _closed, Image _document, Image _pdf, Image _redbook) {
		// The slot order matches the getters and setters: 0 open, 1 closed, 2 document, 3 PDF, 4
		// Redbook.
		images[0] = _open;
		images[1] = _closed;
		images[2] = _document;
		images[3] = _pdf;
		images[4] = _redbook;
	}

	/**
	   Returns the closed folder image.
	*/
	public
	Image getClosedImage() {
		// Returns null if the slot was never set.
		return images[1];
	}

	/**
	   Returns the document/leaf image.
	*/
	public
	Image getDocumentImage() {
		return images[2];
	}

	/**
	   Returns the open folder image.
	*/
	public
	Image getOpenImage() {
		return images[0];
	}

	/**
	   Returns the PDF image.
	*/
	public
	Image getPDFImage() {
		return images[3];
	}

	/**
	   Returns the Redbook image.
	*/
	public
	Image getRedbookImage() {
		return images[4];
	}

	/**
	   Sets the closed folder image.
	*/
	public
	void setClosedImage(Image _closed_image) {
		// Null is accepted and stored as is. IcClient substitutes a zero-size image before calling
		// this.
		images[1] = _closed_image;
	}

	/**
	   Sets the document/leaf image.
	*/
	public
	void setDocumentImage(Image _document_image) {
		images[2] = _document_image;
	}

	/**
	   Sets the open folder image.
	*/
	public
	void setOpenImage(Image _open_image) {
		images[0] = _open_image;
	}

	/**
	   Sets the PDF image.
	*/
	public
	void setPDFImage(Image _pdf_image) {
		images[3] = _pdf_image;
	}

	/**
	   Sets the Redbook image.
	*/
	public
	void setRedbookImage(Image _redbook_image) {
		images[4] = _redbook_image;
	}
}
