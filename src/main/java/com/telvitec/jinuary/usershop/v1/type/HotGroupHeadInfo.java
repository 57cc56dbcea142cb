/*
 * Bundles the banners and articles shown together, each held in a Group created empty rather than
 * left null.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 热点分组
 *
 */
public class HotGroupHeadInfo implements ResponseObject {
	
	private static final long serialVersionUID = 1L;

	public Group<BannerInfo> banners = new Group<>();
	public Group<FindArticleInfo> articles = new Group<>();
}
