// Stand-in for Nuwa's hot-fix marker class (cn.jiajixin.nuwa.Hack), which no registry serves.
// The app only takes its class literal; it is compiled into the app so that those references resolve.
package cn.jiajixin.nuwa;

public class Hack {
}
