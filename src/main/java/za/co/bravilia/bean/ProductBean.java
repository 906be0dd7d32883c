/*
 * Carries one product's ids, name, description and end date, all as text. It is either filled in
 * one step by the five-argument constructor or built empty and filled through setters.
 */
package za.co.bravilia.bean;

/**
 * A product of a category, as downloaded and as listed from the product table.
 */
public class ProductBean 
{
	private String prodId;
	private String catId;
	private String prodName;
	private String prodDesc;
	/**
	 * End date as text, like the prod_end TEXT column; it has no setter.
	 */
	private String prodEndDate;
	
	/**
	 * On this path prodEndDate stays null, since only the five-argument constructor sets it.
	 */
	public ProductBean()
	{
	}
	
	public ProductBean(String prodId, String catId, String prodName, String prodDesc, String prodEndDate)
	{
		this.prodId = prodId;
		this.catId = catId;
		this.prodName = prodName;
		this.prodDesc = prodDesc;
		this.prodEndDate = prodEndDate;
	}

	public String getProdId() 
	{
		return prodId;
	}

	public void setProdId(String prodId) 
	{
		this.prodId = prodId;
	}

	public String getCatId() 
	{
		return catId;
	}

	public void setCatId(String catId) 
	{
		this.catId = catId;
	}

	public String getProdName() 
	{
		return prodName;
	}

	public void setProdName(String prodName) 
	{
		this.prodName = prodName;
	}

	public String getProdDesc() 
	{
		return prodDesc;
	}

	public void setProdDesc(String prodDesc) 
	{
		this.prodDesc = prodDesc;
	}

	public String getProdEndDate() 
	{
		return prodEndDate;
	}
}
