/*
 * Declares a class with no fields or methods, so it carries no data and only its type can matter
 * to code that uses it.
 */
package zalribex.com.zk.kids.entity;

public class LoginFinish {
}
