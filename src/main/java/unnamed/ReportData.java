/*
 * Five string fields that ReportSender posts, one key each.
 */
package unnamed;

public class ReportData {
    public String code;
    public String message;
    public String type;
    public String content;
    public String subtype;
}
