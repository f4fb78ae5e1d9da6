// Stand-in for a row the user selected in a list before a push: the bill's id and the entry row's id.
package kd.bos.entity.botp.plugin.args;

public record SelectedRow(Long billId, Long entryId) {
}
