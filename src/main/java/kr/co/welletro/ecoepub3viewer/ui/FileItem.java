/*
 * One row of the file browser: the file, its icon resource and its display label.
 */
package kr.co.welletro.ecoepub3viewer.ui;

import java.io.File;

class FileItem {
    File file;
    int iconResourceId;
    String name;
}
