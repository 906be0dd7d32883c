/*
 * Holds one redeem request as thirteen strings, each null until its setter runs. redeemType
 * decides which other fields matter, but nothing here checks that the ones set suit the type or
 * clears the rest, so a bean reused for another type keeps earlier values.
 */
package za.co.bravilia.bean;

/**
 * What the user asks to redeem: the type (AIRT, ELEC or CASH) and the fields that type needs.
 */
public class RedeemBean 
{
	private String redeemType;
	/**
	 * One field for either an ID or a passport number; which of the two it holds is not recorded
	 * here.
	 */
	private String idPassportNum;
	/**
	 * Text, unlike the int cent amounts in BalanceBean, so any parsing and range check is left to
	 * the code that uses it.
	 */
	private String redeemAmount;
	private String cellNetwork;
	private String meterNo;
	private String municipality;
	private String firstName;
	private String lastName;
	private String cellNo;
	private String redeemCashVia;
	private String accountType;
	private String accountNo;
	private String bankName;

	public String getRedeemType() 
	{
		return redeemType;
	}

	public void setRedeemType(String redeemType) 
	{
		this.redeemType = redeemType;
	}

	public String getIdPassportNum() 
	{
		return idPassportNum;
	}

	public void setIdPassportNum(String idPassportNum) 
	{
		this.idPassportNum = idPassportNum;
	}

	public String getRedeemAmount() 
	{
		return redeemAmount;
	}

	public void setRedeemAmount(String redeemAmount) 
	{
		this.redeemAmount = redeemAmount;
	}

	public String getCellNetwork() 
	{
		return cellNetwork;
	}

	public void setCellNetwork(String cellNetwork) 
	{
		this.cellNetwork = cellNetwork;
	}

	public String getMeterNo() 
	{
		return meterNo;
	}

	public void setMeterNo(String meterNo) 
	{
		this.meterNo = meterNo;
	}

	public String getMunicipality() 
	{
		return municipality;
	}

	public void setMunicipality(String municipality) 
	{
		this.municipality = municipality;
	}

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

	public String getCellNo() 
	{
		return cellNo;
	}

	public void setCellNo(String cellNo) 
	{
		this.cellNo = cellNo;
	}

	public String getRedeemCashVia() 
	{
		return redeemCashVia;
	}

	public void setRedeemCashVia(String redeemCashVia) 
	{
		this.redeemCashVia = redeemCashVia;
	}

	public String getAccountType() 
	{
		return accountType;
	}

	public void setAccountType(String accountType) 
	{
		this.accountType = accountType;
	}

	public String getAccountNo() 
	{
		return accountNo;
	}

	public void setAccountNo(String accountNo) 
	{
		this.accountNo = accountNo;
	}

	public String getBankName() 
	{
		return bankName;
	}

	public void setBankName(String bankName) 
	{
		this.bankName = bankName;
	}
}
