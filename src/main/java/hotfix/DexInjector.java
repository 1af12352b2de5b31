/*
 * Patches the app's class loader at run time through reflection on the pathList of
 * BaseDexClassLoader. injectDex loads a patch with a DexClassLoader, takes its dexElements and
 * writes them back merged ahead of the app's own, so patched classes shadow the originals.
 * injectNativeLibs merges native library directories the same way but appends them.
 * installNativeLibFix separately prepends the files directory to the native library search list
 * and swallows its failures, while the other two let reflection exceptions propagate.
 */
package hotfix;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jiajixin.nuwa.Hack;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class DexInjector {
    public DexInjector() {
        Class<Hack> hackClass = Hack.class;
    }

    // The patch's dex elements are placed before the app's own, so patched classes are found first.
    public static void injectDex(String dexPath, String optimizedDirectory) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        // The patch loader is parented to the app's loader and also uses the patch path as its
        // library search path. It serves only to build the dex elements read below.
        DexClassLoader dexClassLoader = new DexClassLoader(dexPath, optimizedDirectory, dexPath, getPathClassLoader());

        Object originalDexElements = getDexElements(getPathList(getPathClassLoader()));
        Object newDexElements = getDexElements(getPathList(dexClassLoader));

        Object mergedDexElements = mergeArrays(newDexElements, originalDexElements);

        Object pathList = getPathList(getPathClassLoader());
        // Writing the field on the app loader's own path list is what makes the change take
        // effect; the patch loader itself is then discarded.
        ReflectUtils.setFieldValue(pathList, pathList.getClass(), "dexElements", mergedDexElements);
    }

    // The patch's native library directories are appended after the app's own.
    public static void injectNativeLibs(String libPath, String optimizedDirectory) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        DexClassLoader dexClassLoader = new DexClassLoader(libPath, optimizedDirectory, libPath, getPathClassLoader());

        Object originalNativeLibs = getNativeLibraryDirectories(getPathList(getPathClassLoader()));
        Object newNativeLibs = getNativeLibraryDirectories(getPathList(dexClassLoader));

        // The argument order is reversed from injectDex, so the app's own directories stay first.
        Object mergedNativeLibs = mergeArrays(originalNativeLibs, newNativeLibs);

        Object pathList = getPathList(getPathClassLoader());
        ReflectUtils.setFieldValue(pathList, pathList.getClass(), "nativeLibraryDirectories", mergedNativeLibs);
    }

    private static PathClassLoader getPathClassLoader() {
        // Throws ClassCastException if this class was loaded by anything other than a
        // PathClassLoader.
        return (PathClassLoader) DexInjector.class.getClassLoader();
    }

    private static Object getDexElements(Object pathList) throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        return ReflectUtils.getFieldValue(pathList, pathList.getClass(), "dexElements");
    }

    private static Object getNativeLibraryDirectories(Object pathList) throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        return ReflectUtils.getFieldValue(pathList, pathList.getClass(), "nativeLibraryDirectories");
    }

    private static Object getPathList(Object classLoader) throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        // The field is looked up on BaseDexClassLoader because getDeclaredField does not search
        // superclasses, and pathList is declared there rather than on the concrete loader classes.
        return ReflectUtils.getFieldValue(classLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    private static Object mergeArrays(Object firstArray, Object secondArray) {
        // The element type comes from the first array, so the second must hold compatible elements
        // or Array.set throws.
        Class<?> type = firstArray.getClass().getComponentType();
        int firstLength = Array.getLength(firstArray);
        int totalLength = firstLength + Array.getLength(secondArray);
        Object mergedArray = Array.newInstance(type, totalLength);

        // For lengths 2 and 3 the result has 5 slots: indices 0 and 1 copy the first array, and
        // indices 2 to 4 take second[0] to second[2].
        for (int i = 0; i < totalLength; i++) {
            if (i < firstLength) {
                Log.d("TAG", "element : " + i + Array.get(firstArray, i));
                Array.set(mergedArray, i, Array.get(firstArray, i));
            } else {
                Array.set(mergedArray, i, Array.get(secondArray, i - firstLength));
                Log.d("TAG", "element : " + i + Array.get(secondArray, i - firstLength));
            }
        }

        return mergedArray;
    }

    public static void installNativeLibFix(Application application) {
        // Runs only where BaseDexClassLoader can be loaded; any reflection or cast failure is
        // printed and ignored.
        if (isDexClassLoaderAvailable()) {
            try {
                addFilesDirToNativeLibs(application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void addFilesDirToNativeLibs(Context context) throws Exception {
        PathClassLoader classLoader = (PathClassLoader) context.getClassLoader();
        Object pathList = getPathList(classLoader);

        Field nativeLibraryDirectoriesField = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
        nativeLibraryDirectoriesField.setAccessible(true);

        File[] nativeLibDirs = (File[]) nativeLibraryDirectoriesField.get(pathList);
        File[] newNativeLibDirs = (File[]) Array.newInstance(File.class, nativeLibDirs.length + 1);
        // The files directory goes in slot 0 so it is searched before the existing directories;
        // for [a, b] the result is [filesDir, a, b].
        Array.set(newNativeLibDirs, 0, new File(context.getFilesDir().getAbsolutePath()));

        for (int i = 1; i < nativeLibDirs.length + 1; i++) {
            Array.set(newNativeLibDirs, i, nativeLibDirs[i - 1]);
        }

        nativeLibraryDirectoriesField.set(pathList, newNativeLibDirs);
    }

    private static boolean isDexClassLoaderAvailable() {
        try {
            Class.forName("dalvik.system.BaseDexClassLoader");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
