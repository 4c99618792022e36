package com.miui.gallery.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Matches a path against patterns in which "*" stands for one segment (written from its caller, the storage and
 * cloud source): add each pattern with its kind, match a path to get the kind (NOT_FOUND if none), then read the
 * segments that the stars stood for with getVar.
 */
public class PathMatcher {
    public static final int NOT_FOUND = -1;

    private final ArrayList<String> mVariables = new ArrayList<>();
    private final Node mRoot = new Node();

    public void add(String pattern, int kind) {
        Node current = mRoot;
        for (String segment : Path.split(pattern)) {
            current = current.addChild(segment);
        }
        current.mKind = kind;
    }

    public int match(Path path) {
        String[] segments = path.split();
        mVariables.clear();
        Node current = mRoot;
        for (String segment : segments) {
            Node next = current.getChild(segment);
            if (next == null) {
                next = current.getChild("*");
                if (next == null) {
                    return NOT_FOUND;
                }
                mVariables.add(segment);
            }
            current = next;
        }
        return current.mKind;
    }

    public String getVar(int index) {
        return mVariables.get(index);
    }

    private static class Node {
        private final HashMap<String, Node> mChildren = new HashMap<>();
        private int mKind = NOT_FOUND;

        Node addChild(String segment) {
            Node node = mChildren.get(segment);
            if (node == null) {
                node = new Node();
                mChildren.put(segment, node);
            }
            return node;
        }

        Node getChild(String segment) {
            return mChildren.get(segment);
        }
    }
}
