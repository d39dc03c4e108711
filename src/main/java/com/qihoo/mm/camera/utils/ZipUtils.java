/*
 * Extracts every entry of a zip archive into a directory, creating that directory and any parent
 * folders as needed. unzip writes straight into the destination, while extractToNamedDir can
 * instead add a subfolder named after the archive. Each entry path is resolved canonically and
 * checked against the output directory before anything is written. Extraction stops with an
 * IOException at the first entry that fails.
 */
package com.qihoo.mm.camera.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    public static void unzip(String zipFile, String destDir) throws IOException {
        new ZipExtractor().extractTo(new File(zipFile), new File(destDir));
    }//end:unzip.

    public static class ZipExtractor {
        /**
         * Shared by every extractor instance; each call allocates its own buffer of this size.
         */
        private static int bufferSize = 4096;

        public void extractTo(File zipFile, File dest) throws IOException {
            extractToNamedDir(zipFile, dest, false);
        }//end:extractTo.

        public void extractToNamedDir(File zipFile, File dest, boolean uncompressInDir) throws IOException {
            final File outputDirectory;

            // The subfolder name drops everything from the last dot onward, so photos.v1.zip
            // becomes photos.v1, and a name with no dot is used whole.
            if (uncompressInDir) {
                String filename = zipFile.getName();
                int pos = filename.lastIndexOf('.');
                if (pos != -1) {
                    filename = filename.substring(0, pos);
                }
                outputDirectory = new File(dest, filename);
            } else {
                outputDirectory = dest;
            }

            // An existing directory is reused as it is and is not emptied first.
            if (!outputDirectory.exists()) {
                if (!outputDirectory.mkdirs()) {
                    throw new IOException(String.format("创建目录%s失败", outputDirectory.getPath()));
                }
            }

            ZipFile zip = null;
            try {
                zip = new ZipFile(zipFile);

                Enumeration enumeration = zip.entries();
                byte[] buffer = new byte[bufferSize];
                String outputPath = outputDirectory.getCanonicalPath();
                while (enumeration.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                    BufferedInputStream bis = null;
                    BufferedOutputStream bos = null;
                    File uncompressedFile = new File(outputDirectory, zipEntry.getName());

                    // reject entries that would be written outside the output directory
                    String entryPath = uncompressedFile.getCanonicalPath();
                    // With output /out, an entry ../evil.txt resolves to /evil.txt and is
                    // rejected; adding the separator also stops /outside from passing as a prefix
                    // match.
                    if (!entryPath.equals(outputPath) && !entryPath.startsWith(outputPath + File.separator)) {
                        throw new IOException(String.format("Zip entry outside target directory: %s",
                                zipEntry.getName()));
                    }

                    if (zipEntry.isDirectory()) {
                        uncompressedFile.mkdirs();
                    } else {
                        // Parent folders are created here as well, since an archive may list a
                        // file before its directory entry, or without one.
                        if (!uncompressedFile.getParentFile().exists()) {
                            uncompressedFile.getParentFile().mkdirs();
                        }
                        if (!uncompressedFile.exists()) {
                            uncompressedFile.createNewFile();
                        }

                        try {
                            bis = new BufferedInputStream(zip.getInputStream(zipEntry));
                            // FileOutputStream truncates any existing file, so extracting again
                            // over old output replaces its contents.
                            bos = new BufferedOutputStream(new FileOutputStream(uncompressedFile));
                            while (true) {
                                int readSize = bis.read(buffer);
                                if (readSize == -1) {
                                    break;
                                }
                                bos.write(buffer, 0, readSize);
                            }
                            bos.flush();
                        } finally {
                            if (bos != null) {
                                bos.close();
                            }
                            if (bis != null) {
                                bis.close();
                            }
                        }
                    }
                }

            } catch (IOException e) {
                throw e;
            } finally {
                // The archive is closed whether extraction finished or threw.
                if (zip != null) {
                    zip.close();
                }
            }
        }//end:extractToNamedDir.
    }//end:ZipExtractor.

}
