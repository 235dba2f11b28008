/*
 * Models a playlist video built from JSON. It is either a leaf with its own resources or a parent
 * whose children are handled together. prepareResources must run first: it sorts each leaf's
 * resources into a height-keyed map, one limited resource and one subtitle resource. Most methods
 * then branch on hasChildren. On a parent, quality selection, failed-quality removal, hash
 * injection and id listing are applied to every child in step, so the children keep matching
 * current resources. On a leaf they act on its own fields.
 */
package com.selvoro.player.playlist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@JsonIgnoreProperties(ignoreUnknown = true) public class Video {

    public long id;
    public String type;
    public int duration;
    @JsonProperty("subscriber_only") public boolean subscriberOnly;
    @JsonProperty("program_id") public long programId;
    @JsonProperty("provider_id") public String providerId;
    @JsonProperty("resources") public List<Resource> playlistResources = new ArrayList<>(0);
    @JsonProperty("query_string_template") public String queryStringTemplate;

    private List<Video> children = new ArrayList<>(0);

    /**
     * Null until prepareResources runs. Because it is a TreeMap, heights stay ascending, so
     * getQualities lists the lowest first.
     */
    private TreeMap<Integer, Resource> resourcesByHeight; // Map: resource height -> resource.
    private Resource currentResource;
    public Resource subtitleResource;
    private Resource limitedResource;

    public void clearCurrentResource() {
        if (hasChildren()) {
            for (Video child : children) {
                child.currentResource = null;
            }

        } else {
            currentResource = null;
        }
    }

    public boolean currentResourceIsLimited() {
        // A parent reports only its first child's state, relying on all children being switched
        // together.
        return hasChildren() ? children.get(0).currentResourceIsLimited() : currentResource != null && currentResource.isAndroidLimitedVideo();
    }

    public void failResourceQuality(int failedQuality) {
        if (hasChildren()) {
            for (Video child : children) {
                // Drops the failed height from every child so the common-quality intersection
                // shrinks for all of them. A later setCurrentResourcesByQuality with that height
                // then yields null.
                child.resourcesByHeight.remove(failedQuality);
            }

        } else {
            resourcesByHeight.remove(failedQuality);
        }
    }

    public List<Video> getChildren() {
        return children;
    }

    public Resource getCurrentResource() {
        return currentResource;
    }

    public String getCurrentResourcesIds() {
        String ids;
        if (hasChildren()) {
            StringBuilder builder = new StringBuilder();

            for (Video child : children) {
                // Joins child ids with '|'; children with ids a and b give "a|b", and deleteCharAt
                // removes the trailing separator. Every child must already have a current
                // resource.
                builder.append(child.currentResource.id).append('|');
            }
            builder.deleteCharAt(builder.length() - 1);
            ids = builder.toString();

        } else {
            ids = currentResource.id;
        }

        return ids;
    }

    public Resource getLimitedResource() {
        return limitedResource;
    }

    public List<Integer> getQualities() {
        List<Integer> qualities;
        if (hasChildren()) {
            // Starts from the first child's fresh list and intersects it with each child's list,
            // so only heights that every child offers survive. For example, {360, 720} and {720,
            // 1080} give [720].
            qualities = children.get(0).getQualities();
            for (Video child : children) {
                qualities.retainAll(child.getQualities());
            }

        } else {
            // A copy of the key set, so retainAll in a parent and changes by callers never touch
            // the map.
            qualities = new ArrayList<>(resourcesByHeight.keySet());
        }

        return qualities;
    }

    public Resource getSubtitleResource() {
        return subtitleResource;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public boolean hasCurrentResource() {
        return currentResource != null;
    }

    public boolean hasMultipleQualities() {
        return getQualities().size() > 1;
    }

    /**
     * Counts only android-player heights, because limited and subtitle resources are never put in
     * the map.
     */
    public boolean hasRegularResources() {
        return getQualities().size() > 0;
    }

    public boolean hasSubtitleResource() {
        return subtitleResource != null;
    }

    public boolean isLive() {
        return "Live".equals(type);
    }

    public void prepareResources() {
        if (hasChildren()) {
            for (Video child : children) {
                child.prepareResources();
            }

        } else {
            resourcesByHeight = new TreeMap<>();
            for (Resource resource : playlistResources) {
                // The checks run in this order, so a resource listed for both android_limited and
                // android becomes only the limited resource. When several resources share a role,
                // the last one wins, and a later android resource at the same height replaces the
                // earlier one.
                if (resource.isAndroidLimitedVideo()) {
                    limitedResource = resource;

                } else if (resource.isAndroidVideo()) {
                    resourcesByHeight.put(resource.height, resource);

                } else if (resource.isSubtitle()) {
                    subtitleResource = resource;
                }
            }
        }
    }

    public void setCurrentResource(Resource resource) {
        currentResource = resource;
    }

    public void setCurrentResourcesByQuality(int quality) {
        if (hasChildren()) {
            for (Video child : children) {
                // A child without that height gets a null current resource.
                child.currentResource = child.resourcesByHeight.get(quality);
            }

        } else {
            currentResource = resourcesByHeight.get(quality);
        }
    }

    /**
     * Inject hashes from hashes array into the current resources.
     * This method assumes that the hashes array is ordered.
     *
     * @param hashes The hashes array.
     */
    public void setHashes(List<String> hashes) {
        if (hasChildren()) {
            for (int i = 0; i < children.size(); i++) {
                // Entry i goes to child i, so the list must be in children order and at least as
                // long as children; a leaf takes entry 0. Each target must already have a current
                // resource.
                children.get(i).getCurrentResource().setHash(hashes.get(i));
            }

        } else {
            currentResource.setHash(hashes.get(0));
        }
    }

    public void setLimitedResourcesAsCurrent() {
        if (hasChildren()) {
            for (Video child : children) {
                // Leaves the current resource null in any child that has no android_limited
                // resource.
                child.currentResource = child.limitedResource;
            }

        } else {
            currentResource = limitedResource;
        }
    }

}
