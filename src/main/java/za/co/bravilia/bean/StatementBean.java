package za.co.bravilia.bean;

/**
 * Every field starts as an empty string, so a getter returns "" rather than null until a setter
 * stores something else.
 */
public class StatementBean 
{
	/**
	 * All amounts are kept as text exactly as given to the setters, with no parsing or number
	 * formatting here.
	 */
	private String balance = "";
	private String leadValue = "";
	private String quoteVal = "";
	private String saleVal = "";
	private String airt = "";
	private String elec = "";
	private String cashwd = "";
	private String cashxfr = "";
	private String totalwd = "";
	private String totalxfr = "";
	
	
	/**
	 * @return the balance
	 */
	public String getBalance() {
		return balance;
	}
	/**
	 * @param balance the balance to set
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}
	/**
	 * @return the leadValue
	 */
	public String getLeadValue() {
		return leadValue;
	}
	/**
	 * @param leadValue the leadValue to set
	 */
	public void setLeadValue(String leadValue) {
		this.leadValue = leadValue;
	}
	/**
	 * @return the quoteVal
	 */
	public String getQuoteVal() {
		return quoteVal;
	}
	/**
	 * @param quoteVal the quoteVal to set
	 */
	public void setQuoteVal(String quoteVal) {
		this.quoteVal = quoteVal;
	}
	/**
	 * @return the saleVal
	 */
	public String getSaleVal() {
		return saleVal;
	}
	/**
	 * @param saleVal the saleVal to set
	 */
	public void setSaleVal(String saleVal) {
		this.saleVal = saleVal;
	}
	/**
	 * @return the airt
	 */
	public String getAirt() {
		return airt;
	}
	/**
	 * @param airt the airt to set
	 */
	public void setAirt(String airt) {
		this.airt = airt;
	}
	/**
	 * @return the elec
	 */
	public String getElec() {
		return elec;
	}
	/**
	 * @param elec the elec to set
	 */
	public void setElec(String elec) {
		this.elec = elec;
	}
	/**
	 * @return the cashwd
	 */
	public String getCashwd() {
		return cashwd;
	}
	/**
	 * @param cashwd the cashwd to set
	 */
	public void setCashwd(String cashwd) {
		this.cashwd = cashwd;
	}
	/**
	 * @return the cashxfr
	 */
	public String getCashxfr() {
		return cashxfr;
	}
	/**
	 * @param cashxfr the cashxfr to set
	 */
	public void setCashxfr(String cashxfr) {
		this.cashxfr = cashxfr;
	}
	/**
	 * @return the totalwd
	 */
	public String getTotalwd() {
		return totalwd;
	}
	/**
	 * @param totalwd the totalwd to set
	 */
	public void setTotalwd(String totalwd) {
		this.totalwd = totalwd;
	}
	/**
	 * @return the totalxfr
	 */
	public String getTotalxfr() {
		return totalxfr;
	}
	/**
	 * @param totalxfr the totalxfr to set
	 */
	public void setTotalxfr(String totalxfr) {
		this.totalxfr = totalxfr;
	}
	
	
}
