/*
 * Every value, including numbers such as income and the ids, is kept as a string with a plain
 * getter and setter. Nothing is parsed or validated here, and each field is null until set.
 */
package za.co.bravilia.bean;

/**
 * A lead submitted for a product, with the fsId of the user who submits it.
 */
public class LeadBean 
{
	private String firstName;
	private String lastName;
	private String gender;
	private String mobileNumber;
	private String email;
	/**
	 * Text, so a number such as 0512310123082 keeps its leading zero.
	 */
	private String idNumber;
	private String income;
	/**
	 * Text ids, matching the TEXT cat_id and prod_id columns of the product table.
	 */
	private String catId;
	private String prodId;
	private String fsId;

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

	public String getGender() 
	{
		return gender;
	}

	public void setGender(String gender) 
	{
		this.gender = gender;
	}

	public String getMobileNumber() 
	{
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) 
	{
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() 
	{
		return email;
	}

	public void setEmail(String email) 
	{
		this.email = email;
	}

	public String getIdNumber() 
	{
		return idNumber;
	}

	public void setIdNumber(String idNumber) 
	{
		this.idNumber = idNumber;
	}

	public String getIncome() 
	{
		return income;
	}

	public void setIncome(String income) 
	{
		this.income = income;
	}

	public String getCatId() 
	{
		return catId;
	}

	public void setCatId(String catId) 
	{
		this.catId = catId;
	}

	public String getProdId() 
	{
		return prodId;
	}

	public void setProdId(String prodId) 
	{
		this.prodId = prodId;
	}

	public String getFsId() 
	{
		return fsId;
	}

	public void setFsId(String fsId) 
	{
		this.fsId = fsId;
	}
}
