/*
 * Carries fifteen string fields, one per kind of update, filled through setters and read through
 * getters. The class has only the default constructor and does no validation, so any field that is
 * never set stays null and callers must allow for that.
 */
package za.co.bravilia.bean;

public class PingUpdateBean 
{
	private String advertUpdate;
	private String miscUpdate;
	private String catUpdate;
	private String prodUpdate;
	private String cellNetworkUpdate;
	private String elecCodeUpdate;
	private String airtimeUpdate;
	private String bankUpdate;
	/**
	 * This field is named as a message rather than an update, but it is stored and read the same
	 * way as the others.
	 */
	private String newFSMessage;
	private String healthTipsUpdate;
	private String financeTipsUpdate;	
	/**
	 * The field names are abbreviated, and the accessors capitalise only their first letter,
	 * giving getTandcUpdate and getPicOkUpdate.
	 */
	private String tandcUpdate;
	private String activeUpdate;
	private String picOkUpdate;
	private String limitsUpdate;

	/**
	 * Each getter returns the stored reference unchanged; null means the value was never set.
	 */
	public String getAdvertUpdate() 
	{
		return advertUpdate;
	}
	
	/**
	 * Setters overwrite without comparing to the old value, so when a field is set twice only the
	 * last string remains.
	 */
	public void setAdvertUpdate(String advertUpdate) 
	{
		this.advertUpdate = advertUpdate;
	}
	
	public String getMiscUpdate() 
	{
		return miscUpdate;
	}
	
	public void setMiscUpdate(String miscUpdate) 
	{
		this.miscUpdate = miscUpdate;
	}
	
	public String getCatUpdate() 
	{
		return catUpdate;
	}
	
	public void setCatUpdate(String catUpdate) 
	{
		this.catUpdate = catUpdate;
	}
	
	public String getProdUpdate() 
	{
		return prodUpdate;
	}
	
	public void setProdUpdate(String prodUpdate) 
	{
		this.prodUpdate = prodUpdate;
	}
	
	public String getCellNetworkUpdate() 
	{
		return cellNetworkUpdate;
	}
	
	public void setCellNetworkUpdate(String cellNetworkUpdate) 
	{
		this.cellNetworkUpdate = cellNetworkUpdate;
	}
	
	public String getElecCodeUpdate() 
	{
		return elecCodeUpdate;
	}
	
	public void setElecCodeUpdate(String elecCodeUpdate) 
	{
		this.elecCodeUpdate = elecCodeUpdate;
	}
	
	public String getAirtimeUpdate() 
	{
		return airtimeUpdate;
	}
	
	public void setAirtimeUpdate(String airtimeUpdate) 
	{
		this.airtimeUpdate = airtimeUpdate;
	}
	
	public String getBankUpdate() 
	{
		return bankUpdate;
	}
	
	public void setBankUpdate(String bankUpdate) 
	{
		this.bankUpdate = bankUpdate;
	}
	
	public String getNewFSMessage()
	{
		return newFSMessage;
	}
	
	public void setNewFSMessage(String newFSMessage) 
	{
		this.newFSMessage = newFSMessage;
	}

	public String getHealthTipsUpdate() 
	{
		return healthTipsUpdate;
	}

	public void setHealthTipsUpdate(String healthTipsUpdate) 
	{
		this.healthTipsUpdate = healthTipsUpdate;
	}

	public String getFinanceTipsUpdate() 
	{
		return financeTipsUpdate;
	}

	public void setFinanceTipsUpdate(String financeTipsUpdate)
	{
		this.financeTipsUpdate = financeTipsUpdate;
	}

	public String getTandcUpdate() 
	{
		return tandcUpdate;
	}

	public void setTandcUpdate(String tandcUpdate) 
	{
		this.tandcUpdate = tandcUpdate;
	}

	public String getActiveUpdate() 
	{
		return activeUpdate;
	}

	public void setActiveUpdate(String activeUpdate) 
	{
		this.activeUpdate = activeUpdate;
	}

	public String getPicOkUpdate() 
	{
		return picOkUpdate;
	}

	public void setPicOkUpdate(String picOkUpdate) 
	{
		this.picOkUpdate = picOkUpdate;
	}

	public String getLimitsUpdate() 
	{
		return limitsUpdate;
	}

	public void setLimitsUpdate(String limitsUpdate) 
	{
		this.limitsUpdate = limitsUpdate;
	}						
}
