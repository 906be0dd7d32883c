/*
 * Pairs a bank code with its name; both are set once by the constructor and, with no setters,
 * never change afterwards.
 */
package za.co.bravilia.bean;

/**
 * A bank from the bank download: its code and name.
 */
public class BankBean 
{
	private String bankCode;
	private String bankName;
	
	public BankBean(String bankCode, String bankName)
	{
		this.bankCode = bankCode;
		this.bankName = bankName;
	}

	public String getBankCode() 
	{
		return bankCode;
	}

	public String getBankName() 
	{
		return bankName;
	}
}
