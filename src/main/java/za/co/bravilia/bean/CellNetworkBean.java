/*
 * Pairs a cell network id with its name; both are strings set in the constructor and changeable
 * through setters.
 */
package za.co.bravilia.bean;

public class CellNetworkBean 
{
	private String cellnetwork_id;
	private String cellnetwork_name;
	
	public CellNetworkBean(String cellnetwork_id, String cellnetwork_name)
	{
		this.cellnetwork_id = cellnetwork_id;
		this.cellnetwork_name = cellnetwork_name;
	}

	public String getCellnetwork_id() 
	{
		return cellnetwork_id;
	}

	public void setCellnetwork_id(String cellnetwork_id) 
	{
		this.cellnetwork_id = cellnetwork_id;
	}

	public String getCellnetwork_name() 
	{
		return cellnetwork_name;
	}

	public void setCellnetwork_name(String cellnetwork_name) 
	{
		this.cellnetwork_name = cellnetwork_name;
	}	
}
