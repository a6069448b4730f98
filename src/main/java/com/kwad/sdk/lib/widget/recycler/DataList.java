package com.kwad.sdk.lib.widget.recycler;

import java.util.ArrayList;

/**
 * The models of the pages loaded so far; PAGE is the response type of one page's request.
 */
public class DataList<MODEL, PAGE> extends ArrayList<MODEL> {
}
