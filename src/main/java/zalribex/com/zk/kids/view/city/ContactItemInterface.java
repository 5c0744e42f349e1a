package zalribex.com.zk.kids.view.city;

/**
 * An entry of the contact-style list: the text the list shows for it.
 */
public interface ContactItemInterface {
    String getDisplayInfo();
}
