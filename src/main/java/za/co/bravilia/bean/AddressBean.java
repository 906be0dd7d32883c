/*
 * Carries a postal address as seven independent strings, each written only through its setter and
 * read back unchanged. No value is trimmed, checked or formatted here, and every field is null
 * until its setter is called. The street number and postcode are text, so leading zeros and
 * letters are kept as entered.
 */
package za.co.bravilia.bean;

/**
 * A postal address, as downloaded for the user or as amended on the required info screen.
 */
public class AddressBean 
{
	private String unitNumber;
	private String complexName;
	private String streetNo;
	private String street;
	private String suburb;
	private String city;
	private String postcode;

	public String getUnitNumber() 
	{
		return unitNumber;
	}

	public void setUnitNumber(String unitNumber) 
	{
		this.unitNumber = unitNumber;
	}

	public String getComplexName() 
	{
		return complexName;
	}

	public void setComplexName(String complexName) 
	{
		this.complexName = complexName;
	}

	public String getStreetNo() 
	{
		return streetNo;
	}

	public void setStreetNo(String streetNo) 
	{
		this.streetNo = streetNo;
	}

	public String getStreet() 
	{
		return street;
	}

	public void setStreet(String street) 
	{
		this.street = street;
	}

	public String getSuburb() 
	{
		return suburb;
	}

	public void setSuburb(String suburb) 
	{
		this.suburb = suburb;
	}

	public String getCity() 
	{
		return city;
	}

	public void setCity(String city) 
	{
		this.city = city;
	}

	public String getPostcode() 
	{
		return postcode;
	}

	public void setPostcode(String postcode) 
	{
		this.postcode = postcode;
	}
}
