package com.lantarix.weiwan;

/**
 * Replies the tests hand to the portal stand-in.
 */
class PortalReplies {

	/** A list reply: page 1 of `pages`, holding these rows. */
	static String list(int pages, String... rows) {
		// records counts the rows passed, while page_size stays 10 whatever pages says.
		return "{\"status\":200,\"exception\":0,\"recordset\":[" + String.join(",", rows) + "],\"paging\":{\"page\":1,\"page_size\":10,\"pages\":"
				+ pages + ",\"records\":" + rows.length + "}}";
	}
}
