/*
 * Declares no fields or methods, so an instance of it carries no data.
 */
package example.com.dayconvertcloud.json;

public class GetVideoBanner {
}
