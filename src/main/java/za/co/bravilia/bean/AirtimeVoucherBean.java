/*
 * Holds one airtime voucher entry as three strings (network, code and value), passed to the
 * constructor in that order and changeable through setters; nothing here checks or parses them.
 */
package za.co.bravilia.bean;

public class AirtimeVoucherBean
{
	private String airtimeNetwork;
	private String airtimeCode;	
	private String airtimeValue;
	
	public AirtimeVoucherBean(String network, String code, String value)
	{
		this.airtimeNetwork = network;
		this.airtimeCode = code;		
		this.airtimeValue = value;
	}

	public String getAirtimeNetwork() 
	{		
		return airtimeNetwork;
	}

	public void setAirtimeNetwork(String airtimeNetwork) 
	{
		this.airtimeNetwork = airtimeNetwork;
	}

	public String getAirtimeCode() 
	{
		return airtimeCode;
	}

	public void setAirtimeCode(String airtimeCode) 
	{
		this.airtimeCode = airtimeCode;
	}

	public String getAirtimeValue() 
	{
		return airtimeValue;
	}

	public void setAirtimeValue(String airtimeValue) 
	{
		this.airtimeValue = airtimeValue;
	}		
}
