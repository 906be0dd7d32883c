/*
 * Gathers a registration form as strings and three booleans, each with a plain getter and setter
 * and no checks. Strings are null until set and the booleans start false, so an untouched bean
 * reads as the passport case with no tax number. The address covers the same seven parts as
 * AddressBean under partly different names (streetNumber, streetName and postalCode against
 * streetNo, street and postcode), so copying between the two must map them by hand.
 */
package za.co.bravilia.bean;

/**
 * What a new user enters to register. isIdNumber is false when a passport is used instead of an
 * SA ID number.
 */
public class NewUserBean 
{
	private String firstName;
	private String lastName;
	private String unitNumber;
	private String complexName;
	private String streetNumber;
	private String streetName;
	private String suburb;
	private String city;
	private String postalCode;
	private String cellNumber;
	/**
	 * idNumber, passportNo and country are all kept; isIdNumber alone says which identity applies,
	 * and nothing here clears the unused one.
	 */
	private String idNumber;
	private String passportNo;
	private String country;
	/**
	 * Text, so a leading zero, as in 0123456782, survives.
	 */
	private String taxNumber;
	private String imei;
	/**
	 * The photo as Base64 text rather than bytes, so the bean holds only strings and booleans.
	 */
	private String imageBase64;
	private boolean isIdNumber;
	/**
	 * haveTaxNumber and allowedToRegisterForTaxNo are separate flags; nothing here ties one to the
	 * other or to taxNumber.
	 */
	private boolean haveTaxNumber;
	private boolean allowedToRegisterForTaxNo;

	public String getFirstName() 
	{
		return firstName;
	}

	public void setFirstName(String firstName) 
	{
		this.firstName = firstName;
	}

	public String getLastName() 
	{
		return lastName;
	}

	public void setLastName(String lastName) 
	{
		this.lastName = lastName;
	}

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

	public String getStreetNumber() 
	{
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) 
	{
		this.streetNumber = streetNumber;
	}

	public String getStreetName() 
	{
		return streetName;
	}

	public void setStreetName(String streetName) 
	{
		this.streetName = streetName;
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

	public String getPostalCode() 
	{
		return postalCode;
	}

	public void setPostalCode(String postalCode) 
	{
		this.postalCode = postalCode;
	}

	public String getCellNumber() 
	{
		return cellNumber;
	}

	public void setCellNumber(String cellNumber) 
	{
		this.cellNumber = cellNumber;
	}

	public String getIdNumber() 
	{
		return idNumber;
	}

	public void setIdNumber(String idNumber) 
	{
		this.idNumber = idNumber;
	}

	public String getPassportNo() 
	{
		return passportNo;
	}

	public void setPassportNo(String passportNo) 
	{
		this.passportNo = passportNo;
	}

	public String getCountry() 
	{
		return country;
	}

	public void setCountry(String country) 
	{
		this.country = country;
	}

	public String getTaxNumber() 
	{
		return taxNumber;
	}

	public void setTaxNumber(String taxNumber) 
	{
		this.taxNumber = taxNumber;
	}

	public String getImei() 
	{
		return imei;
	}

	public void setImei(String imei) 
	{
		this.imei = imei;
	}

	public String getImageBase64() 
	{
		return imageBase64;
	}

	public void setImageBase64(String imageBase64) 
	{
		this.imageBase64 = imageBase64;
	}

	public boolean isIdNumber() 
	{
		return isIdNumber;
	}

	/**
	 * Pairs with isIdNumber(); setIdNumber(String) sets the number itself, not this flag.
	 */
	public void setIsIdNumber(boolean isIdNumber) 
	{
		this.isIdNumber = isIdNumber;
	}

	public boolean isHaveTaxNumber() 
	{
		return haveTaxNumber;
	}

	public void setHaveTaxNumber(boolean haveTaxNumber) 
	{
		this.haveTaxNumber = haveTaxNumber;
	}

	public boolean isAllowedToRegisterForTaxNo() 
	{
		return allowedToRegisterForTaxNo;
	}

	public void setAllowedToRegisterForTaxNo(boolean allowedToRegisterForTaxNo) 
	{
		this.allowedToRegisterForTaxNo = allowedToRegisterForTaxNo;
	}
}
