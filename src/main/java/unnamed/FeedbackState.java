package unnamed;

// What a feedback screen is opened with when it is handed over in memory instead of by intent extras.
public final class FeedbackState {
    public Object subject;
    public Object email;
    public Object fileList;
    public Object authority;
    public Object feedbackReasonList;
    public Object titleColorList;
    public Object uuid;
    public Object locale;
}
