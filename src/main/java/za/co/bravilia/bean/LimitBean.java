/*
 * Carries eleven minimum, maximum and count limit values, all stored as strings. The class has
 * only the default constructor, so every field is null until its setter is called.
 */
package za.co.bravilia.bean;

public class LimitBean 
{		
	/**
	 * The fields have package access, so classes in this package can read and write them without
	 * using the accessors.
	 */
	String minRedeemBal;
	String minCashWD;
	/**
	 * Accessor names follow the field spellings exactly, so this one is getMaxCashWd with a
	 * lower-case d, unlike minCashWD.
	 */
	String maxCashWd;
	String maxNumOfCashWD;
	String minCashXFR;
	String maxCashXFR;
	String maxNumOfCashXFR;
	String minAirtimePurchaseAmount;
	String maxAirtimePurchaseAmount;
	String minElectricityPurchaseAmount;
	String maxElectricityPurchaseAmount;
	
	/**
	 * Values come back exactly as stored; nothing here converts them to numbers or checks that a
	 * minimum is below its maximum.
	 */
	public String getMinRedeemBal() 
	{
		return minRedeemBal;
	}

	public void setMinRedeemBal(String minRedeemBal) {
		this.minRedeemBal = minRedeemBal;
	}

	public String getMinCashWD() {
		return minCashWD;
	}

	public void setMinCashWD(String minCashWD) {
		this.minCashWD = minCashWD;
	}

	public String getMaxCashWd() 
	{
		return maxCashWd;
	}

	public void setMaxCashWd(String maxCashWd) 
	{
		this.maxCashWd = maxCashWd;
	}

	public String getMaxNumOfCashWD() 
	{
		return maxNumOfCashWD;
	}

	public void setMaxNumOfCashWD(String maxNumOfCashWD) {
		this.maxNumOfCashWD = maxNumOfCashWD;
	}

	public String getMinCashXFR() {
		return minCashXFR;
	}

	public void setMinCashXFR(String minCashXFR) {
		this.minCashXFR = minCashXFR;
	}

	public String getMaxCashXFR() {
		return maxCashXFR;
	}

	public void setMaxCashXFR(String maxCashXFR) {
		this.maxCashXFR = maxCashXFR;
	}

	public String getMaxNumOfCashXFR() {
		return maxNumOfCashXFR;
	}

	public void setMaxNumOfCashXFR(String maxNumOfCashXFR) {
		this.maxNumOfCashXFR = maxNumOfCashXFR;
	}

	public String getMinAirtimePurchaseAmount() {
		return minAirtimePurchaseAmount;
	}

	public void setMinAirtimePurchaseAmount(String minAirtimePurchaseAmount) {
		this.minAirtimePurchaseAmount = minAirtimePurchaseAmount;
	}

	public String getMaxAirtimePurchaseAmount() {
		return maxAirtimePurchaseAmount;
	}

	public void setMaxAirtimePurchaseAmount(String maxAirtimePurchaseAmount) {
		this.maxAirtimePurchaseAmount = maxAirtimePurchaseAmount;
	}

	public String getMinElectricityPurchaseAmount() {
		return minElectricityPurchaseAmount;
	}

	public void setMinElectricityPurchaseAmount(String minElectricityPurchaseAmount) {
		this.minElectricityPurchaseAmount = minElectricityPurchaseAmount;
	}

	public String getMaxElectricityPurchaseAmount() {
		return maxElectricityPurchaseAmount;
	}

	public void setMaxElectricityPurchaseAmount(String maxElectricityPurchaseAmount) {
		this.maxElectricityPurchaseAmount = maxElectricityPurchaseAmount;
	}
	
}
