/*
 * Holds an electricity code and its description as two strings, given to the constructor as code
 * first, then description.
 */
package za.co.bravilia.bean;

public class ElectricityBean 
{
	private String elecCode;
	private String elecDesc;
	
	public ElectricityBean(String elecCode, String elecDesc)
	{
		this.elecCode = elecCode;
		this.elecDesc = elecDesc;
	}

	public String getElecCode() 
	{
		return elecCode;
	}

	public void setElecCode(String elecCode) 
	{
		this.elecCode = elecCode;
	}

	public String getElecDesc() 
	{
		return elecDesc;
	}

	public void setElecDesc(String elecDesc) 
	{
		this.elecDesc = elecDesc;
	}

}
