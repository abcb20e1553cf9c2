/*
 * Holds one statement entry as three unparsed strings: date, transaction type and receipt total.
 * MiniStatementAdapter reads the type to choose the row style and rounds the total for display.
 */
package supermarket.aspire.com.quickmart.model;

public class MiniStatementModel {
    String TrnDate, TrnType, RctTotal;

    public MiniStatementModel(String trnDate, String trnType, String rctTotal) {
        TrnDate = trnDate;
        TrnType = trnType;
        RctTotal = rctTotal;
    }

    public String getTrnDate() {
        return TrnDate;
    }

    public void setTrnDate(String trnDate) {
        TrnDate = trnDate;
    }

    public String getTrnType() {
        return TrnType;
    }

    public void setTrnType(String trnType) {
        TrnType = trnType;
    }

    public String getRctTotal() {
        return RctTotal;
    }

    public void setRctTotal(String rctTotal) {
        RctTotal = rctTotal;
    }
}
