package za.co.bravilia.bean;

/**
 * Only accept has a primitive default (false); fsId, dtm and tcId stay null until set.
 */
public class TandCBean 
{
	private String fsId;
	private String dtm;
	private String tcId;
	private boolean accept;
	
	/**
	 * @return the fsId
	 */
	public String getFsId() {
		return fsId;
	}
	/**
	 * @param fsId the fsId to set
	 */
	public void setFsId(String fsId) {
		this.fsId = fsId;
	}
	/**
	 * @return the dtm
	 */
	public String getDtm() {
		return dtm;
	}
	/**
	 * @param dtm the dtm to set
	 */
	public void setDtm(String dtm) {
		this.dtm = dtm;
	}
	/**
	 * @return the accept
	 */
	public boolean isAccept() {
		return accept;
	}
	/**
	 * @param accept the accept to set
	 */
	public void setAccept(boolean accept) {
		this.accept = accept;
	}
	/**
	 * @return the tcId
	 */
	public String getTcId() {
		return tcId;
	}
	/**
	 * @param tcId the tcId to set
	 */
	public void setTcId(String tcId) {
		this.tcId = tcId;
	}
	
}
