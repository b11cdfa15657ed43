package unnamed;

/** One entry a ReportManager's reporter sends. */
public interface ReportItem {
}
