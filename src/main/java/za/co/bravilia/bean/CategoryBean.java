/*
 * Holds one category as strings: id, name, description and two values named FsQuoteVal and
 * FsSaleVal. The three-argument constructor chains to the five-argument one, so those two values
 * start as "0.00" unless the caller supplies them.
 */
package za.co.bravilia.bean;

public class CategoryBean 
{
	private String catId;
	private String catName;
	private String catDesc;
	private String catFsQuoteVal;
	private String catFsSaleVal;
	
	public CategoryBean(String catId, String catName, String catDesc)
	{
		// The defaults are strings, not numbers, so any caller doing arithmetic with them must
		// parse them first.
		this (catId, catName, catDesc, "0.00", "0.00");
	}
	
	public CategoryBean(String catId, String catName, String catDesc, String catFsQuoteVal, String catFsSaleVal)
	{
		this.catId = catId;
		this.catName = catName;
		this.catDesc = catDesc;
		this.catFsQuoteVal = catFsQuoteVal;
		this.catFsSaleVal = catFsSaleVal;
	}
	
	public String getCatId() 
	{
		return catId;
	}

	public void setCatId(String catId) 
	{
		this.catId = catId;
	}

	public String getCatName() 
	{
		return catName;
	}

	public void setCatName(String catName) 
	{
		this.catName = catName;
	}

	public String getCatDesc() 
	{
		return catDesc;
	}

	public void setCatDesc(String catDesc) 
	{
		this.catDesc = catDesc;
	}

	public String getCatFsQuoteVal() 
	{
		return catFsQuoteVal;
	}

	public void setCatFsQuoteVal(String catFsQuoteVal) 
	{
		this.catFsQuoteVal = catFsQuoteVal;
	}

	public String getCatFsSaleVal() 
	{
		return catFsSaleVal;
	}

	public void setCatFsSaleVal(String catFsSaleVal) 
	{
		this.catFsSaleVal = catFsSaleVal;
	}
}
