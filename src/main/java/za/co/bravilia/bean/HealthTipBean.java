/*
 * Holds one tip as three strings; the constructor takes them in the order date, tip text, link,
 * which differs from the order of the getters.
 */
package za.co.bravilia.bean;

public class HealthTipBean 
{
	private String tipDate;
	private String tip;
	private String tipLink;
	
	public HealthTipBean(String tipDate, String tip, String tipLink)
	{
		this.tipDate = tipDate;
		this.tip = tip;
		this.tipLink = tipLink;		
	}

	public String getTip() 
	{
		return tip;
	}

	public void setTip(String tip) 
	{
		this.tip = tip;
	}

	public String getTipLink() 
	{
		return tipLink;
	}

	public void setTipLink(String tipLink) 
	{
		this.tipLink = tipLink;
	}

	public String getTipDate() 
	{
		return tipDate;
	}

	public void setTipDate(String tipDate) 
	{
		this.tipDate = tipDate;
	}
}
