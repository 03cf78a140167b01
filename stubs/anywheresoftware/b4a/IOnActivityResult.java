// Stand-in for the B4A runtime: a callback for activity results.
package anywheresoftware.b4a;

/**
 * This stub declares no methods, unlike B4A's IOnActivityResult, which declares ResultArrived with
 * a result code and an Intent.
 */
public interface IOnActivityResult {
}
