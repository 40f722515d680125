/*
 * Gives every config form handler the same request cycle. The page stores the method, the
 * submitted action and nonce, the form fields and the nonces of the last two pages, then calls
 * getAllMessages. That call validates once and runs the subclass's processForm only for a POST
 * carrying a known nonce. processForm reports through addFormError and addFormNotice, and the
 * collected lists come back as escaped HTML. getNewNonce supplies the nonce for the forms of the
 * page being drawn.
 */
package net.i2p.router.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.i2p.data.DataHelper;
import net.i2p.servlet.RequestWrapper;
import net.i2p.util.RandomSource;

/**
 * Base of the config forms' handlers: checks the method and the nonce, runs the form once and
 * gathers its errors and notices.
 */
public abstract class FormHandler extends HelperBase {
    protected String _action;
    protected String _method;
    protected Map<String, String[]> _settings;
    protected RequestWrapper _requestWrapper;
    private String _nonce;
    private String _nonce1;
    private String _nonce2;
    private String _newNonce;
    /**
     * Makes sure a form is processed at most once per handler, even when the page asks for the
     * messages more than once.
     */
    private boolean _processed;
    private final List<String> _errors = new ArrayList<>();
    private final List<String> _notices = new ArrayList<>();

    public void storeMethod(String method) {
        _method = method;
    }

    /** The nonces of the last two pages shown; a form from either is accepted. */
    public void storeNonces(String current, String previous) {
        _nonce1 = current;
        _nonce2 = previous;
    }

    public void setAction(String action) {
        _action = action;
    }

    public void setNonce(String nonce) {
        _nonce = nonce;
    }

    public void setSettings(Map<String, String[]> settings) {
        _settings = settings;
    }

    public void setRequestWrapper(RequestWrapper wrapper) {
        _requestWrapper = wrapper;
    }

    /** The nonce for the forms of the page being shown. */
    public String getNewNonce() {
        // Made on first use and kept, so every form on one page gets the same value; the mask
        // keeps it non-negative.
        if (_newNonce == null)
            _newNonce = Long.toString(RandomSource.getInstance().nextLong() & Long.MAX_VALUE);
        return _newNonce;
    }

    /** Runs the form once, then its errors and notices as HTML; "" when there are none. */
    public String getAllMessages() {
        // Processing happens on the first call, so every setter must already have been called;
        // later calls only render the same messages again.
        if (!_processed) {
            _processed = true;
            validateAndProcess();
        }
        if (_errors.isEmpty() && _notices.isEmpty())
            return "";
        StringBuilder buf = new StringBuilder("<div class=messages id=formresponse>\n<ul>\n");
        // Errors come before notices, and each message is escaped, so submitted values echoed in
        // them, such as an action name, show as text.
        for (String e : _errors)
            buf.append("<li class=error>").append(DataHelper.escapeHTML(e)).append("</li>\n");
        for (String n : _notices)
            buf.append("<li class=notice>").append(DataHelper.escapeHTML(n)).append("</li>\n");
        return buf.append("</ul>\n</div>\n").toString();
    }

    private void validateAndProcess() {
        // another form's action, such as the sidebar's, carries no nonce of ours
        if (_action == null || _nonce == null)
            return;
        // Without this check the same action could be triggered by a GET carrying the nonce in its
        // query.
        if (!"POST".equals(_method)) {
            addFormError(_t("Invalid form submission: it was not sent with POST"));
            return;
        }
        // Accepting the previous page's nonce as well lets a form opened earlier still work after
        // one more console page has been loaded; any older nonce is rejected.
        if (!_nonce.equals(_nonce1) && !_nonce.equals(_nonce2)) {
            addFormError(_t("Invalid form submission: the page was out of date, please submit it again"));
            return;
        }
        processForm();
    }

    protected abstract void processForm();

    protected void addFormError(String msg) {
        _errors.add(msg);
    }

    protected void addFormNotice(String msg) {
        _notices.add(msg);
    }
}
