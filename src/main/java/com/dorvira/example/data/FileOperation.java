/*
 * Lists the file actions the browser can request, each tied to a lowercase command string that
 * toString returns. Most plain operations have an _IN_ARCHIVE counterpart for acting on entries
 * inside an archive, and one constant stands for a recursive listing done in the background.
 */
package com.dorvira.example.data;

public enum FileOperation {

    NONE                    ("none"),
    GETLIST                 ("getlist"),
    NEW_FOLDER              ("new_folder"),
    RENAME                  ("rename"),
    DELETE                  ("delete"),
    MOVE                    ("move"),
    COPY                    ("copy"),
    SEARCH                  ("search"),
    GET_FOLDER_SIZE         ("get_folder_size"),
    COPY_URIDATA2FILE       ("copyURIData2File"),
    COMPRESS                ("compress"),
    DECOMPRESS              ("decompress"),
    GETLIST_IN_ARCHIVE      ("getlist_in_archive"),
    NEW_FOLDER_IN_ARCHIVE   ("new_folder_in_archive"),
    RENAME_IN_ARCHIVE       ("rename_in_archive"),
    DELETE_IN_ARCHIVE       ("delete_in_archive"),
    MOVE_IN_ARCHIVE         ("move_in_archive"),
    COPY_IN_ARCHIVE         ("copy_in_archive"),
    ADD_IN_ARCHIVE          ("add_in_archive"),
    SEARCH_IN_ARCHIVE       ("search_in_archive"),
    
    BACKGROUP_RECURSIVE_GETLIST ("background_recursive_getlist");
    
    
    /**
     * Returned by toString in place of the constant name, so the text form of GET_FOLDER_SIZE is
     * "get_folder_size".
     */
    private String command;

    private FileOperation(String command) {
        this.command = command;
    }

    @Override
    public String toString() {
        return this.command;
    }
}
