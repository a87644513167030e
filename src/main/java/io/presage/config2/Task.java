/*
 * Base for jobs identified by an id and labelled by a type string. Two tasks are equal only when
 * their ids match and their runtime classes are the same.
 */
package io.presage.config2;

public class Task {
    protected String id;
    protected String type;

    public Task(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Needs a non-null id, as hashCode does.
        return this == o || o != null && getClass() == o.getClass() && (id.equals(((Task) o).id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Task{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
