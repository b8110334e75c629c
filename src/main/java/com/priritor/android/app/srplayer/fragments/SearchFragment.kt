package com.priritor.android.app.srplayer.fragments

/** The text being searched for, which the rows of the search results highlight. */
class SearchFragment {
    companion object {
        val searchKey: String?
            get() = SearchListFragment.mSearchString
    }
}
