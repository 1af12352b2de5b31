/*
 * Copies a bundled asset into a directory as a file of the same name and returns its absolute
 * path, reusing the file if it already exists.
 */
package hotfix;

import android.content.Context;

import cn.jiajixin.nuwa.Hack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetExtractor {
    public AssetExtractor() {
        Class<Hack> hackClass = Hack.class;
    }

    public static String extractAsset(Context context, String assetName, File outputDir) throws IOException {
        File outputFile = new File(outputDir, assetName);

        // An existing file is returned as is, without comparing its contents with the asset.
        if (!outputFile.exists()) {
            InputStream input = context.getAssets().open(assetName);
            try {
                OutputStream output = new FileOutputStream(outputFile);
                try {
                    copyStream(input, output);
                } finally {
                    output.close();
                }
            } catch (IOException e) {
                // The inner finally has already closed the output stream, so the partly written
                // file can be deleted before the error is rethrown.
                outputFile.delete();
                throw e;
            } finally {
                input.close();
            }
        }

        return outputFile.getAbsolutePath();
    }

    /**
     * Copies in 1024-byte chunks until read reports end of stream; closing both streams is left to
     * the caller.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int bytesRead = input.read(buffer);
            if (bytesRead == -1) {
                return;
            }
            output.write(buffer, 0, bytesRead);
        }
    }
}
