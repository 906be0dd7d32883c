/*
 * Holds one balance reply field by field, with a setter and getter per value and nothing computed
 * or checked here. Every int starts at 0, so a field the reply never sets reads as zero rather
 * than as missing; read err before trusting any amount.
 */
package za.co.bravilia.bean;

/**
 * The balance reply. Amounts are in cents and counts are whole numbers; err 0 means the reply
 * is good, otherwise msg says why.
 */
public class BalanceBean 
{
	/**
	 * In cents, so 1250 is 12.50; an int tops out at 2147483647 cents.
	 */
	private int balance;
	private int cash;
	private int transactionFee;
	private int withdrawalCount;
	private int transferCount;
	/**
	 * Today's airtime and electricity totals, in cents like the balance, as opposed to the counts
	 * below.
	 */
	private int amountSpentOnAirtimeToday;
	private int amountSpentOnElecToday;
	private int numOfCashWDToday;
	/**
	 * numOfCashWDToday and numOfCashXFRToday are whole-number counts for today, held apart from
	 * withdrawalCount and transferCount.
	 */
	private int numOfCashXFRToday;
	/**
	 * A non-zero value marks a failed reply and msg carries the reason; msg is null until set.
	 */
	private int err;
	private String msg;

	public int getBalance() 
	{
		return balance;
	}

	public void setBalance(int balance) 
	{
		this.balance = balance;
	}

	public int getCash() 
	{
		return cash;
	}

	public void setCash(int cash) 
	{
		this.cash = cash;
	}

	public int getTransactionFee() 
	{
		return transactionFee;
	}

	public void setTransactionFee(int transactionFee) 
	{
		this.transactionFee = transactionFee;
	}

	public int getWithdrawalCount() 
	{
		return withdrawalCount;
	}

	public void setWithdrawalCount(int withdrawalCount) 
	{
		this.withdrawalCount = withdrawalCount;
	}

	public int getTransferCount() 
	{
		return transferCount;
	}

	public void setTransferCount(int transferCount) 
	{
		this.transferCount = transferCount;
	}

	public int getAmountSpentOnAirtimeToday() 
	{
		return amountSpentOnAirtimeToday;
	}

	public void setAmountSpentOnAirtimeToday(int amountSpentOnAirtimeToday) 
	{
		this.amountSpentOnAirtimeToday = amountSpentOnAirtimeToday;
	}

	public int getAmountSpentOnElecToday() 
	{
		return amountSpentOnElecToday;
	}

	public void setAmountSpentOnElecToday(int amountSpentOnElecToday) 
	{
		this.amountSpentOnElecToday = amountSpentOnElecToday;
	}

	public int getNumOfCashWDToday() 
	{
		return numOfCashWDToday;
	}

	public void setNumOfCashWDToday(int numOfCashWDToday) 
	{
		this.numOfCashWDToday = numOfCashWDToday;
	}

	public int getNumOfCashXFRToday() 
	{
		return numOfCashXFRToday;
	}

	public void setNumOfCashXFRToday(int numOfCashXFRToday) 
	{
		this.numOfCashXFRToday = numOfCashXFRToday;
	}

	public int getErr() 
	{
		return err;
	}

	public void setErr(int err) 
	{
		this.err = err;
	}

	public String getMsg() 
	{
		return msg;
	}

	public void setMsg(String msg) 
	{
		this.msg = msg;
	}
}
