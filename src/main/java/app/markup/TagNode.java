/*
 * Holds one node of a markup tree: a name, a tag, child nodes in insertion order, and optional
 * text content. Children are appended through the package-private addChild, and groupByTag indexes
 * them by tag for lookup.
 */
package app.markup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A node of a parsed markup tree.
 */
public class TagNode {
    private String name;
    // The tag name of this node, used to group children
    private String tag;
    private ArrayList<TagNode> children;
    private String content;

    TagNode(String name, String tag) {
        this.children = new ArrayList<TagNode>();
        this.name = name;
        this.tag = tag;
    }

    void addChild(TagNode n) {
        this.children.add(n);
    }

    String getContent() {
        return this.content;
    }

    /**
     * Builds a fresh map on each call; for children tagged a, b, a it returns a to [first, third]
     * and b to [second], keeping child order within each list.
     */
    HashMap<String, ArrayList<TagNode>> groupByTag() {
        HashMap<String, ArrayList<TagNode>> groups = new HashMap<String, ArrayList<TagNode>>();
        for(TagNode n: this.children) {
            String key = n.getTag();
            ArrayList<TagNode> group = groups.get(key);
            if(group == null) {
                group = new ArrayList<TagNode>();
                groups.put(key, group);
            }
            group.add(n);
        }
        return groups;
    }

    String getTag() {
        return tag;
    }

    String getName() {
        return name;
    }

    boolean hasChildren() {
        return children.size() > 0;
    }

    void setContent(String content) {
        // Ignore strings containing only spaces and newlines; the previous content is kept then
        boolean hasContent = false;

        if(content != null) {
            for(int i = 0; i < content.length(); i++) {
                char c = content.charAt(i);
                // Only spaces and '\n' count as blank, so a tab or '\r' makes the text count as
                // content; null input also leaves the old value in place.
                if (c != ' ' && c != '\n') {
                    hasContent = true;
                    break;
                }
            }
        }
        if (hasContent) {
            this.content = content;
        }
    }

    @Override
    public String toString() {
        return "Tag: " + tag + ", " + children.size() + " children, Content: " + content;
    }
}
