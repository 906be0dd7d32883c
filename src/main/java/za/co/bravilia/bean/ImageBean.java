/*
 * Holds an image record in one of two forms, chosen by constructor: listing data (id, name,
 * optionally category) or downloaded content (name and bytes). With no setters, fields the chosen
 * constructor skips keep Java defaults.
 */
package za.co.bravilia.bean;

/**
 * A product image: its id, file name and category as listed in the database, or its name and
 * bytes as downloaded.
 */
public class ImageBean 
{
	private int imageId;
	private String imageName;
	private int catId;
	private byte[] image;
	
	public ImageBean(int imageId, String imageName)
	{
		this.imageId = imageId;
		this.imageName = imageName;
	}
	
	/**
	 * Delegates to the two-argument constructor, then adds catId; image stays null.
	 */
	public ImageBean(int imageId, String imageName, int catId)
	{
		this(imageId, imageName);
		this.catId = catId;
	}
	
	/**
	 * imageId and catId stay 0 on this path, so 0 here is not a real id.
	 */
	public ImageBean(String imageName, byte[] image)
	{
		this.imageName = imageName;
		this.image = image;
	}

	public int getImageId() 
	{
		return imageId;
	}

	public String getImageName() 
	{
		return imageName;
	}

	public int getCatId() 
	{
		return catId;
	}

	public byte[] getImage() 
	{
		return image;
	}
}
