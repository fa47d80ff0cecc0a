/*
 * Marker interface with no members for a publisher component.
 */
package publisher

interface AgentPublisher
