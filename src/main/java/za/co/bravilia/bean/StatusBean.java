/*
 * Holds one lead status row for display: a name in two parts that is read back only joined, plus
 * description, status, symbol and date as text. The name parts have setters but no getters.
 */
package za.co.bravilia.bean;

/**
 * One lead status entry. The names start empty so a placeholder row shows no name.
 */
public class StatusBean 
{
	private String firstName = "";
	private String lastName = "";
	private String desc;
	private String status;
	private String statusSymbol;
	private String date;
	
	/**
	 * First and last name on one line, e.g. "Thandi Nkosi".
	 */
	public String getFullName() 
	{
		// With neither name set this gives a single space.
		return firstName + " " + lastName;
	}

	public void setFirstName(String firstName) 
	{
		this.firstName = firstName;
	}

	public void setLastName(String lastName) 
	{
		this.lastName = lastName;
	}

	public String getDesc() 
	{
		return desc;
	}

	public void setDesc(String desc) 
	{
		this.desc = desc;
	}

	public String getStatus() 
	{
		return status;
	}

	public void setStatus(String status) 
	{
		this.status = status;
	}

	public String getStatusSymbol() 
	{
		return statusSymbol;
	}

	public void setStatusSymbol(String statusSymbol) 
	{
		this.statusSymbol = statusSymbol;
	}

	public String getDate() 
	{
		return date;
	}

	public void setDate(String date) 
	{
		this.date = date;
	}
}
