/*
 * Describes a DNS resolution job: a Task whose type is always "dnsResolution", optionally carrying
 * an Input with the host to resolve and a user agent string.
 */
package io.presage.config2;

public class DnsTask extends Task {

    private Input input;

    public DnsTask(String id) {
        super(id, "dnsResolution");
    }

    /**
     * Delegates to the one-argument constructor so the type is set in one place; input stays null
     * when that constructor is used alone.
     */
    public DnsTask(String id, Input input) {
        this(id);
        this.input = input;
    }

    public Input getInput() {
        return input;
    }

    @Override
    public String toString() {
        return "DNSTask{" +
                "id=" + id +
                "type=" + type +
                "input=" + input +
                "}";
    }

    public static class Input {
        private String host;
        private String userAgent;

        public Input(String host, String userAgent) {
            this.host = host;
            this.userAgent = userAgent;
        }

        public String getHost() {
            return host;
        }

        /**
         * Only host can change after construction; userAgent has no setter.
         */
        public void setHost(String host) {
            this.host = host;
        }

        public String getUserAgent() {
            return userAgent;
        }

        @Override
        public String toString() {
            return "Input{" +
                    "host='" + host + '\'' +
                    ", userAgent='" + userAgent + '\'' +
                    '}';
        }
    }
}
