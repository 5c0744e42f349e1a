package zalribex.com.zk.kids.Entity;

/**
 * Carries no fields; its type alone is the information.
 */
public class LoginFinish {
}
