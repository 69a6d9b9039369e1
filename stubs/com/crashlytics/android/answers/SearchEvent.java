// Stand-in for com.crashlytics.android.answers.SearchEvent (Fabric Answers): a search query.
package com.crashlytics.android.answers;

public class SearchEvent {
    private String query;

    public SearchEvent putQuery(String query) {
        this.query = query;
        return this;
    }

    public String getQuery() {
        return query;
    }
}
