/*
 * Holds one health tip's text plus two flags: whether it is the user's own and whether it is a
 * status tip. The two constructors differ only by argument order; each sets one flag and clears
 * the other.
 */
package za.co.bravilia.tips;

public class HealthTip {
    String tip;
    boolean isMine;
    boolean isStatusTip;

    public HealthTip(String tip, boolean isMine) {
        this.tip = tip;
        this.isMine = isMine;
        isStatusTip = false;
    }

    public HealthTip(boolean status, String tip) {
        this.tip = tip;
        isMine = false;
        isStatusTip = status;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean isMine) {
        this.isMine = isMine;
    }

    public boolean isStatusTip() {
        return isStatusTip;
    }

    public void setStatusTip(boolean isStatusTip) {
        this.isStatusTip = isStatusTip;
    }

}
