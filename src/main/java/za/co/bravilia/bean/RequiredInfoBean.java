/*
 * Gathers registration details in one mutable object: a tax number, an id, a base64 image string,
 * two flags, an address object and a key. taxNumber and fsId start as empty strings and the flags
 * start false, while imageBase64 and addrBean start null, so checks on them must differ.
 */
package za.co.bravilia.bean;

public class RequiredInfoBean 
{		
	private String taxNumber = "";
	private String fsId = "";	
	private String imageBase64;	
	private boolean haveTaxNumber = false;
	private boolean isAllowedToRegisterForTaxNo = false;
	private AddressBean addrBean = null;
	private String key = "";
	
	public String getTaxNumber() 
	{
		return taxNumber;
	}
	
	public void setTaxNumber(String taxNumber) 
	{
		this.taxNumber = taxNumber;
	}	
	
	public String getFsId() 
	{
		return fsId;
	}
	
	public void setFsId(String fsId) 
	{
		this.fsId = fsId;
	}

	public String getImageBase64() 
	{
		return imageBase64;
	}

	public void setImageBase64(String imageBase64)
	{
		this.imageBase64 = imageBase64;
	}

	public boolean isHaveTaxNumber() 
	{
		return haveTaxNumber;
	}

	public void setHaveTaxNumber(boolean haveTaxNumber) 
	{
		this.haveTaxNumber = haveTaxNumber;
	}

	/**
	 * The getter keeps the field's is-prefix, while the setter drops it and is named
	 * setAllowedToRegisterForTaxNo.
	 */
	public boolean isAllowedToRegisterForTaxNo() 
	{
		return isAllowedToRegisterForTaxNo;
	}

	public void setAllowedToRegisterForTaxNo(boolean isAllowedToRegisterForTaxNo) 
	{
		this.isAllowedToRegisterForTaxNo = isAllowedToRegisterForTaxNo;
	}

	public String getKey() 
	{
		return key;
	}

	public void setKey(String key) 
	{
		this.key = key;
	}

	public AddressBean getAddrBean() 
	{
		return addrBean;
	}

	public void setAddrBean(AddressBean addrBean) 
	{
		this.addrBean = addrBean;
	}	
}
