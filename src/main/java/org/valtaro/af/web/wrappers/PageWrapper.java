/*
 * Carries the layout shared by pages: a base template URL, header and bottom URLs, and lists of
 * CSS and JavaScript resources.
 */
package org.valtaro.af.web.wrappers;

import java.util.Vector;

import org.valtaro.af.framework.Entity;

public class PageWrapper extends Entity
{
    /**
     * Fields are package-private, so classes in this package can read them without the getters.
     */
    String baseTemplateUrl;
    String headerUrl;
    String bottomUrl;
    /**
     * Both lists start empty rather than null, but the setters accept any Vector, including null,
     * which then reaches callers of the getters.
     */
    Vector cssResources = new Vector();
    Vector jsResources = new Vector();

    public void setJsResources(Vector jsResources)
    {
        this.jsResources = jsResources;
    }

    public Vector getJsResources()
    {
        return jsResources;
    }

    public void setCssResources(Vector cssResources)
    {
        this.cssResources = cssResources;
    }

    public Vector getCssResources()
    {
        return cssResources;
    }

    public PageWrapper()
    {
    }

    public void setBaseTemplateUrl(String baseTemplateUrl)
    {
        this.baseTemplateUrl = baseTemplateUrl;
    }

    public String getBaseTemplateUrl()
    {
        return baseTemplateUrl;
    }

    public void setHeaderUrl(String headerUrl)
    {
        this.headerUrl = headerUrl;
    }

    public String getHeaderUrl()
    {
        return headerUrl;
    }

    public void setBottomUrl(String bottomUrl)
    {
        this.bottomUrl = bottomUrl;
    }

    public String getBottomUrl()
    {
        return bottomUrl;
    }
}
