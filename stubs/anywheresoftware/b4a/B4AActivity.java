// Stand-in for the B4A runtime: marks an activity module.
package anywheresoftware.b4a;

public interface B4AActivity {
}
