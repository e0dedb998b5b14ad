/*
 * The labels and messages shown to the player.
 */
package unnamed;

/**
 * Every method returns a string literal, so repeated calls give the same String instance; several
 * methods return equal text, and editing one leaves its twins unchanged.
 */
final class Strings {

    /**
     * abilityLabel1 to abilityLabel5 name the five abilities in the same order as stat0 to stat4
     * and statLabel0 to statLabel4, which keep their own copies of the same texts.
     */
    static String abilityLabel1() {
        return "Máu";
    }

    static String abilityLabel2() {
        return "Sát thương";
    }

    static String abilityLabel3() {
        return "Phòng thủ";
    }

    static String abilityLabel4() {
        return "May mắn";
    }

    static String abilityLabel5() {
        return "Đồng đội";
    }

    /**
     * A yes/no question asking whether to save the added ability points.
     */
    static String abilityTitle() {
        return "Lưu điểm đã cộng?";
    }

    static String backCommandLabel() {
        return "Trở lại";
    }

    /**
     * Same text as backCommandLabel and returnLabel.
     */
    static String backLabel() {
        return "Trở lại";
    }

    static String balance() {
        return "Tài khoản";
    }

    /**
     * Ends with a space so a caller can append the amount directly; notEnoughMessage and
     * payConfirmText end the same way.
     */
    static String balanceMessage() {
        return "Bạn đang có ";
    }

    static String buyLabel() {
        return "Mua";
    }

    /**
     * Ends with a space before the price that follows it.
     */
    static String buyPrefix() {
        return "Mua với giá ";
    }

    static String buyQuestion() {
        return "Bạn có muốn mua vật phẩm này?";
    }

    static String buyTitle() {
        return "Mua hàng";
    }

    static String buyWithLuong() {
        return "Mua bằng lượng";
    }

    static String buyWithXu() {
        return "Mua bằng xu";
    }

    static String cancelLabel() {
        return "Hủy";
    }

    static String clearLabel() {
        return "Xóa";
    }

    /**
     * Label of the special shop choice that closes the shop through ShopCloseAction.
     */
    static String closeLabel() {
        return "Đóng";
    }

    static String confirmLabel() {
        return "Đồng ý";
    }

    static String countUnit() {
        return "cái";
    }

    static String daysLabel() {
        return "Hạn dùng";
    }

    static String daysUnit() {
        return "ngày";
    }

    static String detailTitle() {
        return "Chi tiết";
    }

    static String discardLabel() {
        return "Bỏ qua";
    }

    /**
     * The text reads as using luong.
     */
    static String dropLabel() {
        return "Dùng lượng";
    }

    static String durabilityLabel() {
        return "Độ bền";
    }

    static String emptyListLine1() {
        return "Bạn chưa có bạn bè nào.";
    }

    static String emptyListLine2() {
        return "Hãy kết bạn với người chơi";
    }

    static String emptyListLine3() {
        return "khi gặp nhau trong phòng.";
    }

    static String emptyListMessage() {
        return "Không có vật phẩm nào.";
    }

    static String equipCommandLabel() {
        return "Trang bị";
    }

    static String equipTitle() {
        return "Trang bị";
    }

    static String expireLabel() {
        return "Hạn dùng";
    }

    static String expireUnit() {
        return "ngày";
    }

    static String freeLabel() {
        return "Miễn phí";
    }

    static String freeText() {
        return "Miễn phí";
    }

    /**
     * Returns the same select text as pick.
     */
    static String getBackLabel() {
        return "Chọn";
    }

    static String getCoinUnit() {
        return "xu";
    }

    static String getCombineLabel() {
        return "Ghép";
    }

    static String getCountUnit() {
        return "cái";
    }

    /**
     * Returns the expiry text shared with daysLabel and expireLabel.
     */
    static String getEquipTitle() {
        return "Hạn dùng";
    }

    static String getExitLabel() {
        return "Thoát";
    }

    /**
     * Same text as payXuText; getSecondChoiceLabel matches payLuongText.
     */
    static String getFirstChoiceLabel() {
        return "Trả bằng xu";
    }

    static String getGoldLabel() {
        return "Tiền";
    }

    static String getInventoryTitle() {
        return "Hành trang";
    }

    /**
     * Returns the price text, as price and priceLabel do.
     */
    static String getLevelPrefix() {
        return "Giá";
    }

    /**
     * getMaxUnit gives the luong unit and getMinUnit the xu unit, the same texts as luongUnit and
     * xuUnit.
     */
    static String getMaxUnit() {
        return "lượng";
    }

    static String getMinUnit() {
        return "xu";
    }

    static String getPromptText() {
        return "Chọn số lượng";
    }

    static String getScoreLabel() {
        return "Điểm cao nhất";
    }

    static String getSecondChoiceLabel() {
        return "Trả bằng lượng";
    }

    /**
     * Label of the room menu entry that asks the server for the level list.
     */
    static String getTitleText() {
        return "Chọn màn";
    }

    /**
     * Label of the room menu entry that requests the first clan page for the player's group.
     */
    static String groupTitle() {
        return "Thành viên đội";
    }

    static String infoLabel() {
        return "Thông tin";
    }

    static String levelLabel() {
        return "Cấp";
    }

    /**
     * The prefix ends and the suffix begins with a space, so prefix, level and suffix read as one
     * sentence, with a level such as 10 between them.
     */
    static String levelRequiredPrefix() {
        return "Cần đạt cấp ";
    }

    static String levelRequiredSuffix() {
        return " để dùng trang bị này.";
    }

    static String listHeader() {
        return "Tên";
    }

    static String luong() {
        return "lượng";
    }

    /**
     * Appended after the luong amount in the room's balance line and after a luong bet in
     * SpinAction's message.
     */
    static String luongUnit() {
        return "lượng";
    }

    static String moneyLabel() {
        return "Tiền";
    }

    static String nextLabel() {
        return "Trang sau";
    }

    static String noActionLabel() {
        return "";
    }

    static String notEnoughMessage() {
        return "Không đủ tiền. Bạn đang có ";
    }

    static String notEnoughMoney() {
        return "Không đủ tiền.";
    }

    static String okLabel() {
        return "OK";
    }

    static String ownedLabel() {
        return "Đang có";
    }

    static String payConfirmText() {
        return "Thanh toán bằng xu? Bạn đang có ";
    }

    static String payLuongText() {
        return "Trả bằng lượng";
    }

    static String payXuText() {
        return "Trả bằng xu";
    }

    static String percentModeLabel() {
        return "Đổi ngoại hình.";
    }

    static String pick() {
        return "Chọn";
    }

    static String pieceUnit() {
        return "cái";
    }

    static String price() {
        return "Giá";
    }

    static String priceLabel() {
        return "Giá";
    }

    static String qtyTitle() {
        return "Số lượng";
    }

    static String quantityPrompt() {
        return "Chọn số lượng";
    }

    /**
     * Label of the special shop option that toggles its quantity popup through
     * SpecialOptionAction.
     */
    static String quantityTitle() {
        return "Số lượng";
    }

    static String quantityUnit() {
        return "cái";
    }

    static String resetLabel() {
        return "Làm lại";
    }

    static String resumeText() {
        return "Tiếp tục";
    }

    static String returnLabel() {
        return "Trở lại";
    }

    static String sendingText() {
        return "Đang gửi...";
    }

    static String shopTitle() {
        return "Cửa hàng";
    }

    static String showListLabel() {
        return "Danh sách";
    }

    static String specialOption() {
        return "Tùy chọn";
    }

    static String specialShopTitle() {
        return "Cửa hàng đặc biệt";
    }

    /**
     * SpinAction builds its message as this label, a colon and space, the bet amount, a space and
     * the unit; for example, an xu bet of 100 ends in ": 100 xu".
     */
    static String spinLabel() {
        return "Quay";
    }

    static String stat0() {
        return "Máu";
    }

    static String stat1() {
        return "Sát thương";
    }

    static String stat2() {
        return "Phòng thủ";
    }

    static String stat3() {
        return "May mắn";
    }

    static String stat4() {
        return "Đồng đội";
    }

    static String statLabel0() {
        return "Máu";
    }

    static String statLabel1() {
        return "Sát thương";
    }

    static String statLabel2() {
        return "Phòng thủ";
    }

    static String statLabel3() {
        return "May mắn";
    }

    static String statLabel4() {
        return "Đồng đội";
    }

    static String stockLabel() {
        return "Đang có";
    }

    static String submitLabel() {
        return "Mời";
    }

    /**
     * Same text as durabilityLabel.
     */
    static String tierLabel() {
        return "Độ bền";
    }

    static String unsavedChangesPrompt() {
        return "Lưu thay đổi trang bị?";
    }

    static String useLabel() {
        return "Dùng";
    }

    static String waitingText() {
        return "Đang tải...";
    }

    static String xu() {
        return "xu";
    }

    /**
     * Appended after the xu amount in the room's balance line and after an xu bet in SpinAction's
     * message; xu and getCoinUnit return the same text.
     */
    static String xuUnit() {
        return "xu";
    }

    static String sendXuLabel() {
        return "Chuyển xu";
    }

    /**
     * Built fresh on each call, so a caller may change its six entries without affecting later
     * calls; entry 2 is the friends title.
     */
    static String[] listModeTitles() {
        return new String[]{"Xếp hạng", "Người chơi", "Bạn bè", "Danh sách", "Người chơi", "Đội"};
    }
}
