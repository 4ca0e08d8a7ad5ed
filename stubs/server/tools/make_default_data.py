#!/usr/bin/env python3
"""Stands in for the app's server: writes stubs/server/data/default.json, the stub server's seed data.
Run from the project root: python3 stubs/server/tools/make_default_data.py stubs/server/data/default.json
Dates are relative to the load day: "{today-N}" -> yyyy-MM-dd, "{today-N|ms}" -> epoch ms."""
import json, random, sys, math

rnd = random.Random(20240611)
DAYS = 395  # about 13 months

def day(n):  # n days ago
    return "{today-%d}" % n if n else "{today}"

def ms(n):
    return "{today-%d|ms}" % n if n else "{today|ms}"

# ------------------------------------------------------------------ categories and tags
CATS = [
    # id, key, name, type, short description
    (1, "PAYCHECKS", "Paychecks/Salary", "INCOME", "Salary and wages"),
    (2, "INTEREST", "Interest", "INCOME", "Interest earned"),
    (3, "DIVIDEND_RECEIVED", "Dividends Received", "INCOME", "Dividends from investments"),
    (4, "INVESTMENT_INCOME", "Investment Income", "INCOME", "Gains and other investment income"),
    (5, "OTHER_INCOME", "Other Income", "INCOME", "Income that fits no other category"),
    (6, "REFUNDS", "Refunds & Reimbursements", "INCOME", "Money returned to you"),
    (7, "DEFERRED_COMPENSATION", "Deferred Compensation", "INCOME", "Deferred pay"),
    (10, "GROCERIES", "Groceries", "EXPENSE", "Supermarkets and grocery stores"),
    (11, "RESTAURANTS", "Restaurants", "EXPENSE", "Restaurants, cafes and take-out"),
    (12, "GASOLINE", "Gasoline/Fuel", "EXPENSE", "Fuel for vehicles"),
    (13, "UTILITIES", "Utilities", "EXPENSE", "Power, gas and water"),
    (14, "MORTGAGES", "Mortgages", "EXPENSE", "Mortgage payments"),
    (15, "INSURANCE", "Insurance", "EXPENSE", "Auto, home and life insurance"),
    (16, "HEALTHCARE", "Healthcare/Medical", "EXPENSE", "Doctors, dentists and pharmacies"),
    (17, "ENTERTAINMENT", "Entertainment", "EXPENSE", "Movies, events and hobbies"),
    (18, "TRAVEL", "Travel", "EXPENSE", "Flights, hotels and car rentals"),
    (19, "CLOTHING", "Clothing/Shoes", "EXPENSE", "Clothing, shoes and accessories"),
    (20, "GENERAL_MERCHANDISE", "General Merchandise", "EXPENSE", "Department stores and online shopping"),
    (21, "ONLINE_SERVICES", "Online Services", "EXPENSE", "Streaming and online subscriptions"),
    (22, "CABLE_SATELLITE", "Cable/Satellite/Internet", "EXPENSE", "Cable TV and internet"),
    (23, "TELEPHONE", "Telephone", "EXPENSE", "Mobile and home phone"),
    (24, "AUTOMOTIVE", "Automotive", "EXPENSE", "Car repairs and maintenance"),
    (25, "CHILD_DEPENDENT", "Child/Dependent", "EXPENSE", "Childcare and children's expenses"),
    (26, "EDUCATION", "Education", "EXPENSE", "Tuition and books"),
    (27, "GIFTS", "Gifts", "EXPENSE", "Presents"),
    (28, "CHARITABLE_GIVING", "Charitable Giving", "EXPENSE", "Donations"),
    (29, "PERSONAL_CARE", "Personal Care", "EXPENSE", "Gyms, salons and spas"),
    (30, "PETS", "Pets/Pet Care", "EXPENSE", "Pet food and vets"),
    (31, "SERVICE_CHARGES_FEES", "Service Charges/Fees", "EXPENSE", "Bank and service fees"),
    (32, "HOME_IMPROVEMENT", "Home Improvement", "EXPENSE", "Repairs and improvements"),
    (33, "LOANS", "Loans", "EXPENSE", "Loan payments"),
    (34, "TAXES", "Taxes", "EXPENSE", "Property and other taxes"),
    (35, "ATM_CASH", "ATM/Cash Withdrawals", "EXPENSE", "Cash taken out"),
    (36, "OTHER_EXPENSES", "Other Expenses", "EXPENSE", "Spending that fits no other category"),
    (40, "TRANSFERS", "Transfers", "TRANSFER", "Money moved between your accounts"),
    (41, "CREDIT_CARD_PAYMENTS", "Credit Card Payments", "TRANSFER", "Paying a card from another account"),
    (42, "SAVINGS", "Savings", "TRANSFER", "Moving money to savings"),
    (43, "RETIREMENT_CONTRIBUTIONS", "Retirement Contributions", "TRANSFER", "Contributions to retirement plans"),
    (44, "SECURITIES_TRADES", "Securities Trades", "TRANSFER", "Buying and selling securities"),
    (50, "UNCATEGORIZED", "Uncategorized", "UNCATEGORIZED", "Not yet categorized"),
]
CAT = {c[1]: c[0] for c in CATS}

categories = []
for cid, key, name, typ, short in CATS:
    categories.append({
        "transactionCategoryId": cid, "transactionCategoryKey": key, "name": name, "originalName": name,
        "type": typ, "shortDescription": short,
        "longDescription": short + ". Transactions in this category are grouped together in cash flow and spending.",
        "isEditable": typ != "UNCATEGORIZED", "isCustom": False, "isOverride": False,
        "includeInCashManager": typ != "TRANSFER", "isSpending": typ == "EXPENSE"})

tags = [{"tagId": 1, "tagName": "BUSINESS", "isCustom": False},
        {"tagId": 2, "tagName": "REIMBURSABLE", "isCustom": False},
        {"tagId": 3, "tagName": "MEDICAL", "isCustom": False},
        {"tagId": 4, "tagName": "TAX_RELATED", "isCustom": False}]
custom_tags = [{"tagId": 101, "tagName": "Vacation", "isCustom": True},
               {"tagId": 102, "tagName": "Home project", "isCustom": True}]

# ------------------------------------------------------------------ transactions
txns = []  # (daysAgo, account, description, amount, isCredit, categoryKey, extra)

def add(n, acct, desc, amount, credit, cat, **extra):
    if 0 <= n <= DAYS:
        txns.append([n, acct, desc, round(amount, 2), credit, cat, extra])

def monthly(phase):
    """Days-ago offsets about a month apart, newest first."""
    k = 0
    while True:
        n = int(round(phase + k * 30.44))
        if n > DAYS:
            return
        yield n
        k += 1

CHK, SAV, BRK, K401, MAN, CRY, ESOG, CARD, AUTO, MORT, HOME, FAM, JOINT, OLD = \
    1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1013, 1014

# Paychecks every 14 days
n = 3
while n <= DAYS:
    add(n, CHK, "ACME CORP PAYROLL", 3350.00 + (180.0 if n % 196 == 3 else 0), True, "PAYCHECKS")
    add(n, K401, "Employee contribution", 575.00, True, "RETIREMENT_CONTRIBUTIONS")
    add(n, K401, "Employer match", 287.50, True, "RETIREMENT_CONTRIBUTIONS")
    n += 14
for n in monthly(9):
    add(n, CHK, "NORTHWIND HEALTH PAYROLL", 2450.00, True, "PAYCHECKS")
for n in monthly(6):
    add(n, CHK, "KEYSTONE MORTGAGE PMT", 1942.10, False, "MORTGAGES")
    add(n, MORT, "Principal payment", 812.40 + (395 - n) * 0.12, True, "TRANSFERS")
for n in monthly(12):
    add(n, CHK, "PACIFIC GAS & ELECTRIC", 95 + 70 * (1 + math.cos((n + 30) / 58.0)) / 2 + rnd.uniform(-6, 6), False, "UTILITIES")
    add(n + 2, CHK, "COMCAST XFINITY", 79.99, False, "CABLE_SATELLITE")
    add(n + 4, CHK, "VERIZON WIRELESS", 128.40, False, "TELEPHONE")
    add(n + 1, CHK, "STATE MUTUAL INSURANCE", 164.00, False, "INSURANCE")
    add(n + 7, CHK, "METRO CU AUTO LOAN PMT", 389.00, False, "LOANS")
    add(n + 7, AUTO, "Payment received", 331.50, True, "TRANSFERS")
    add(n + 3, CHK, "BRIGHT HORIZONS CHILDCARE", 1350.00, False, "CHILD_DEPENDENT")
    add(n + 5, CHK, "Transfer to High-Yield Savings", 500.00, False, "SAVINGS")
    add(n + 5, SAV, "Transfer from Everyday Checking", 500.00, True, "SAVINGS")
    add(n + 8, CHK, "Transfer to Summit Brokerage", 1000.00, False, "TRANSFERS")
    add(n + 8, BRK, "Transfer from Harbor Bank", 1000.00, True, "TRANSFERS")
for n in monthly(0):
    if n > 0:
        add(n, SAV, "Interest paid", 72 + (DAYS - n) * 0.04, True, "INTEREST")
for n in monthly(25):
    if (n // 30) % 2 == 0:
        add(n, CHK, "CITY WATER DEPT", 58.20 + rnd.uniform(-4, 9), False, "UTILITIES")
for n in (40, 222):
    add(n, CHK, "SAN MATEO COUNTY PROPERTY TAX", 4820.00, False, "TAXES", tags=[4])
for n in (18, 109, 200, 291, 382):
    add(n, BRK, "Dividend received VTI", 186.00 + (400 - n) * 0.1, True, "DIVIDEND_RECEIVED")
    add(n + 1, BRK, "Dividend received BND", 61.20, True, "DIVIDEND_RECEIVED")
for n in monthly(15):
    add(n, CHK, "ATM WITHDRAWAL", 100.00 if n % 3 else 200.00, False, "ATM_CASH")

# Card spending
grocers = ["WHOLE FOODS MARKET", "SAFEWAY", "TRADER JOE'S", "COSTCO WHSE"]
eats = ["BLUE BOTTLE COFFEE", "CHIPOTLE", "THE GOLDEN FORK", "SUSHI ZONE", "PANERA BREAD", "TACO LOCO"]
n = 1
while n <= DAYS:
    add(n, CARD, rnd.choice(grocers), rnd.uniform(62, 185), False, "GROCERIES")
    n += rnd.choice([5, 6, 7, 8])
n = 0
while n <= DAYS:
    add(n, CARD, rnd.choice(eats), rnd.uniform(9, 96), False, "RESTAURANTS")
    n += rnd.choice([4, 5, 6, 7])
n = 2
while n <= DAYS:
    add(n, CARD, rnd.choice(["SHELL OIL", "CHEVRON", "ARCO"]), rnd.uniform(44, 71), False, "GASOLINE")
    n += rnd.choice([8, 9, 10, 11, 12])
n = 1
while n <= DAYS:
    add(n, CARD, "AMAZON.COM", rnd.uniform(14, 160), False, "GENERAL_MERCHANDISE")
    n += rnd.choice([5, 6, 8, 9])
for n in monthly(11):
    add(n, CARD, "NETFLIX.COM", 15.49, False, "ONLINE_SERVICES")
    add(n + 3, CARD, "SPOTIFY USA", 10.99, False, "ONLINE_SERVICES")
    add(n + 6, CARD, "BAYSIDE FITNESS", 49.00, False, "PERSONAL_CARE")
    add(n + 9, CARD, "RED CROSS DONATION", 50.00, False, "CHARITABLE_GIVING", tags=[4])
    add(n + 13, CARD, rnd.choice(["PETCO", "CHEWY.COM"]), rnd.uniform(38, 84), False, "PETS")
for n in (47, 48, 52, 230, 232):
    pass
add(48, CARD, "UNITED AIRLINES", 642.80, False, "TRAVEL", tags=[101])
add(45, CARD, "MAUI SANDS RESORT", 1184.35, False, "TRAVEL", tags=[101])
add(44, CARD, "HERTZ CAR RENTAL", 312.60, False, "TRAVEL", tags=[101])
add(231, CARD, "MARRIOTT CHICAGO", 486.20, False, "TRAVEL", tags=[1, 2])
add(233, CARD, "SOUTHWEST AIRLINES", 289.90, False, "TRAVEL", tags=[1, 2])
for n in (16, 77, 140, 205, 266, 330, 388):
    add(n, CARD, rnd.choice(["WALGREENS PHARMACY", "CVS PHARMACY", "BAY DENTAL GROUP"]), rnd.uniform(18, 140), False, "HEALTHCARE", tags=[3])
for n in (21, 64, 119, 178, 241, 303, 356):
    add(n, CARD, rnd.choice(["NORDSTROM", "OLD NAVY", "REI"]), rnd.uniform(45, 210), False, "CLOTHING")
for n in (33, 34, 96, 160, 161, 250, 318):
    add(n, CARD, "THE HOME DEPOT", rnd.uniform(40, 380), False, "HOME_IMPROVEMENT", tags=[102] if n in (33, 34) else None)
for n in (27, 150, 290):
    add(n, CARD, "AMC THEATRES", rnd.uniform(28, 64), False, "ENTERTAINMENT")
for n in (58, 201, 360):
    add(n, CARD, "JIFFY LUBE", rnd.uniform(70, 120), False, "AUTOMOTIVE")
add(12, CARD, "ETSY.COM", 46.75, False, "GIFTS")
add(70, CARD, "AMAZON.COM REFUND", 38.20, True, "GENERAL_MERCHANDISE")
add(20, CARD, "FOREIGN TRANSACTION FEE", 3.45, False, "SERVICE_CHARGES_FEES")
# pending today
add(0, CARD, "SAFEWAY", 54.32, False, "GROCERIES", pending=True)
add(0, CARD, "BLUE BOTTLE COFFEE", 6.75, False, "RESTAURANTS", pending=True)

# Joint checking (broken since 12 days) and the old savings account (closed 200 days ago)
n = 14
while n <= DAYS:
    add(n, JOINT, "Transfer from Everyday Checking", 400.00, True, "TRANSFERS")
    add(n, CHK, "Transfer to Coastal Joint Checking", 400.00, False, "TRANSFERS")
    add(n + 3, JOINT, rnd.choice(grocers), rnd.uniform(60, 160), False, "GROCERIES")
    add(n + 9, JOINT, "LITTLE SPROUTS TOYS", rnd.uniform(20, 90), False, "CHILD_DEPENDENT")
    add(n + 12, JOINT, "COASTAL FEDERAL MONTHLY FEE", 5.00, False, "SERVICE_CHARGES_FEES")
    n += 30
add(201, OLD, "Transfer to High-Yield Savings", 4000.00, False, "TRANSFERS")
add(201, SAV, "Transfer from Lakeside Savings", 4000.00, True, "TRANSFERS")
for n in (232, 262, 293, 323, 354, 384):
    add(n, OLD, "Interest paid", 3.10, True, "INTEREST")

# Card payments: pay the full posted balance every month
txns.sort(key=lambda t: -t[0])
card_start = 1150.00
pay_days = [n for n in monthly(19)]
def card_balance_at(n_incl):
    """Posted card balance after all transactions on or before day n_incl (days ago)."""
    b = card_start
    for t in txns:
        if t[1] != CARD or t[0] < n_incl or t[6].get("pending"):
            continue
        b += -t[3] if t[4] else t[3]
    return b
for p in sorted(pay_days, reverse=True):
    # balance before today's payment
    owed = round(card_balance_at(p), 2)
    add(p, CARD, "PAYMENT - THANK YOU", owed, True, "CREDIT_CARD_PAYMENTS")
    add(p, CHK, "HARBOR BANK VISA PAYMENT", owed, False, "CREDIT_CARD_PAYMENTS")
    txns.sort(key=lambda t: -t[0])

def simulate(acct, start, liability=False):
    b = start
    lo = b
    for t in sorted(txns, key=lambda t: -t[0]):
        if t[1] != acct or t[6].get("pending"):
            continue
        eff = t[3] if t[4] else -t[3]
        b += -eff if liability else eff
        lo = min(lo, b)
    return round(b, 2), round(lo, 2)

chk_bal, chk_low = simulate(CHK, 6200.00)
sav_bal, _ = simulate(SAV, 16850.00)
card_bal, _ = simulate(CARD, card_start, liability=True)
joint_bal, _ = simulate(JOINT, 1650.00)
old_bal, _ = simulate(OLD, 3981.40)
print("checking", chk_bal, "lowest", chk_low, "savings", sav_bal, "card", card_bal, "joint", joint_bal,
      "old", old_bal, file=sys.stderr)
assert chk_low > 0

txns.sort(key=lambda t: (-t[0], t[1], t[2]))
transactions = []
tid = 100001
for n, acct, desc, amount, credit, cat, extra in txns:
    t = {"userTransactionId": tid, "userAccountId": acct, "transactionDate": day(n), "description": desc,
         "amount": amount, "isCredit": credit, "categoryId": CAT[cat]}
    if extra.get("pending"):
        t["status"] = "pending"
    if n <= 2:
        t["hasViewed"] = False
    if extra.get("tags"):
        t["customTags"] = {"systemTags": [x for x in extra["tags"] if x < 100],
                           "userTags": [x for x in extra["tags"] if x >= 100]}
    transactions.append(t)
    tid += 1
# Joint checking stopped updating 12 days ago: drop its newer rows.
transactions = [t for t in transactions if not (t["userAccountId"] == JOINT and int(t["transactionDate"][7:-1] or 0) < 12)]
joint_bal = round(1650.00 + sum((t["amount"] if t["isCredit"] else -t["amount"]) for t in transactions
                                 if t["userAccountId"] == JOINT), 2)

# ------------------------------------------------------------------ securities and holdings
securities = [
    {"ticker": "^INX", "longName": "S&P 500 Index", "last": 5304.72, "previousClose": 5277.51, "_growth": 0.11, "_swing": 0.035},
    {"ticker": "^PC_BLENDED", "longName": "Blended Benchmark", "last": 1482.30, "previousClose": 1476.90, "_growth": 0.07, "_swing": 0.022},
    {"ticker": "^PC_US_STOCKS", "longName": "U.S. Stocks", "last": 2893.10, "previousClose": 2878.04, "_growth": 0.10, "_swing": 0.033},
    {"ticker": "^PC_INTL_STOCK", "longName": "International Stocks", "last": 1187.64, "previousClose": 1184.02, "_growth": 0.06, "_swing": 0.03},
    {"ticker": "^PC_US_BONDS", "longName": "U.S. Bonds", "last": 452.18, "previousClose": 452.60, "_growth": 0.02, "_swing": 0.008},
    {"ticker": "VTI", "longName": "Vanguard Total Stock Market ETF", "last": 262.14, "previousClose": 260.88, "cusip": "922908769", "holdingType": "ETF", "fundFees": 0.0003, "_assetClass": "U.S. Stocks", "_sector": "Technology", "_growth": 0.10, "_swing": 0.033},
    {"ticker": "VXUS", "longName": "Vanguard Total International Stock ETF", "last": 61.37, "previousClose": 61.19, "cusip": "921909768", "holdingType": "ETF", "fundFees": 0.0008, "_assetClass": "Intl Stocks", "_sector": "Financial Services", "_growth": 0.06, "_swing": 0.03},
    {"ticker": "BND", "longName": "Vanguard Total Bond Market ETF", "last": 72.41, "previousClose": 72.48, "cusip": "921937835", "holdingType": "ETF", "fundFees": 0.0003, "_assetClass": "U.S. Bonds", "_growth": 0.02, "_swing": 0.008},
    {"ticker": "AAPL", "longName": "Apple Inc.", "last": 191.29, "previousClose": 189.84, "cusip": "037833100", "holdingType": "Stock", "_assetClass": "U.S. Stocks", "_sector": "Technology", "_growth": 0.14, "_swing": 0.06},
    {"ticker": "MSFT", "longName": "Microsoft Corporation", "last": 427.87, "previousClose": 425.34, "cusip": "594918104", "holdingType": "Stock", "_assetClass": "U.S. Stocks", "_sector": "Technology", "_growth": 0.16, "_swing": 0.05},
    {"ticker": "JNJ", "longName": "Johnson & Johnson", "last": 147.62, "previousClose": 148.10, "cusip": "478160104", "holdingType": "Stock", "_assetClass": "U.S. Stocks", "_sector": "Healthcare", "_growth": 0.04, "_swing": 0.03},
    {"ticker": "ACME", "longName": "Acme Corp", "last": 46.00, "previousClose": 45.40, "cusip": "004560101", "holdingType": "Stock", "_assetClass": "U.S. Stocks", "_sector": "Industrials", "_growth": 0.10, "_swing": 0.06},
    {"ticker": "FXAIX", "longName": "Fidelity 500 Index Fund", "last": 186.42, "previousClose": 185.46, "cusip": "315911750", "holdingType": "Fund", "fundFees": 0.00015, "_assetClass": "U.S. Stocks", "_sector": "Technology", "_growth": 0.11, "_swing": 0.035},
    {"ticker": "TRRKX", "longName": "T. Rowe Price Retirement 2050 Fund", "last": 20.17, "previousClose": 20.09, "cusip": "74149P762", "holdingType": "Fund", "fundFees": 0.0049, "_assetClass": "U.S. Stocks", "_sector": "Financial Services", "_growth": 0.08, "_swing": 0.028},
    {"ticker": "PTTRX", "longName": "PIMCO Total Return Fund", "last": 8.63, "previousClose": 8.64, "cusip": "693390700", "holdingType": "Fund", "fundFees": 0.0047, "_assetClass": "U.S. Bonds", "_growth": 0.02, "_swing": 0.008},
    {"ticker": "VNQ", "longName": "Vanguard Real Estate ETF", "last": 84.05, "previousClose": 84.47, "cusip": "922908553", "holdingType": "ETF", "fundFees": 0.0012, "_assetClass": "Alternatives", "_sector": "Financial Services", "_growth": 0.04, "_swing": 0.04},
    {"ticker": "BTC.COIN", "longName": "Bitcoin", "last": 67412.55, "previousClose": 66104.20, "holdingType": "Other", "_assetClass": "Alternatives", "_growth": 0.45, "_swing": 0.14},
    {"ticker": "ETH.COIN", "longName": "Ethereum", "last": 3521.08, "previousClose": 3476.91, "holdingType": "Other", "_assetClass": "Alternatives", "_growth": 0.35, "_swing": 0.16},
    {"ticker": "SOL.COIN", "longName": "Solana", "last": 162.44, "previousClose": 158.02, "holdingType": "Other", "_assetClass": "Alternatives", "_growth": 0.5, "_swing": 0.2},
    {"ticker": "DOGE.COIN", "longName": "Dogecoin", "last": 0.1583, "previousClose": 0.1551, "holdingType": "Other", "_assetClass": "Alternatives", "_growth": 0.3, "_swing": 0.25},
]
SEC = {s["ticker"]: s for s in securities}

def holding(sid, acct, ticker, qty, cost, **kw):
    h = {"sourceAssetId": sid, "userAccountId": acct, "ticker": ticker, "quantity": qty, "costBasis": cost}
    h.update(kw)
    return h

holdings = [
    holding("SA-3001", BRK, "VTI", 182.0, 36540.00),
    holding("SA-3002", BRK, "VXUS", 210.0, 11760.00),
    holding("SA-3003", BRK, "BND", 140.0, 10360.00),
    holding("SA-3004", BRK, "AAPL", 38.0, 5320.00),
    holding("SA-3005", BRK, "MSFT", 12.0, 3480.00),
    holding("SA-3006", BRK, "JNJ", 20.0, 3060.00),
    holding("SA-3007", BRK, "CASH", 3245.18, 3245.18, description="Cash", holdingType="Cash", price=1.0),
    holding("SA-4001", K401, "TRRKX", 4210.0, 71200.00),
    holding("SA-4002", K401, "FXAIX", 188.0, 27140.00),
    holding("SA-4003", K401, "PTTRX", 1950.0, 17300.00),
    holding("SA-4004", K401, "CASH", 612.40, 612.40, description="Cash", holdingType="Cash", price=1.0),
    holding("SA-5001", MAN, "VNQ", 95.0, 7410.00),
    holding("SA-5002", MAN, "", 1.0, 15000.00, description="Sunrise Bakery LLC (10% stake)", holdingType="Other",
            price=18500.00, priceSource="USER", _assetClass="Alternatives"),
    holding("SA-5003", MAN, "CASH", 1250.00, 1250.00, description="Cash", holdingType="Cash", price=1.0),
    holding("SA-6001", CRY, "BTC.COIN", 0.35, 14200.00, holdingType="Other"),
    holding("SA-6002", CRY, "ETH.COIN", 2.1, 5460.00, holdingType="Other"),
]
for h in holdings:
    if "price" not in h:
        h["price"] = SEC[h["ticker"]]["last"]
        h["priceSource"] = "MARKET"

# ------------------------------------------------------------------ accounts
NONE = {"action": "NONE", "iconType": "NONE", "statusMessage": "", "nextActionMessage": "", "aggregationErrorType": ""}

def account(ua, us, up, site, prod, name, firm, ptype, created, **kw):
    a = {"userAccountId": ua, "userSiteId": us, "userProductId": up, "siteId": site, "productId": prod,
         "name": name, "firmName": firm, "productType": ptype, "createdDate": ms(created),
         "lastRefreshed": ms(0), "isManual": False, "nextAction": dict(NONE), "logoPath": "",
         "homeUrl": "", "loginUrl": "", "isOnUs": False, "isEmpower": False}
    a.update(kw)
    return a

accounts = [
    account(CHK, 201, 301, 11, 21, "Everyday Checking", "Harbor Bank", "BANK", 600,
            accountType="Checking", accountTypeGroup="PERSONAL", accountTypeNew="CHECKING", balance=chk_bal,
            availableBalance=chk_bal, accountNumber="xxxx4821", ownershipType="JOINT",
            homeUrl="https://harbor-bank.example/", loginUrl="https://harbor-bank.example/login"),
    account(SAV, 201, 302, 11, 22, "High-Yield Savings", "Harbor Bank", "BANK", 600,
            accountType="Savings", accountTypeGroup="PERSONAL", accountTypeNew="SAVINGS", balance=sav_bal,
            availableBalance=sav_bal, apy=4.10, interestRate=4.10, accountNumber="xxxx7734", ownershipType="JOINT",
            homeUrl="https://harbor-bank.example/", loginUrl="https://harbor-bank.example/login"),
    account(BRK, 202, 303, 12, 23, "Individual Brokerage", "Summit Investments", "INVESTMENT", 580,
            accountType="Brokerage", accountTypeGroup="INVESTMENT", accountTypeNew="BROKERAGE", balance=0,
            accountNumber="xxxx1190", ownershipType="INDIVIDUAL", _growth=0.085, _swing=0.03,
            homeUrl="https://summit-invest.example/", loginUrl="https://summit-invest.example/login"),
    account(K401, 203, 304, 16, 24, "Acme Corp 401(k) Plan", "Empower", "INVESTMENT", 590,
            accountType="401k", accountTypeGroup="RETIREMENT", accountTypeNew="401K", accountTypeSubtype="TRADITIONAL",
            balance=0, isEmpower=True, isOnUs=True, is401kEligible=True, hasSponsorMatch="Y",
            empowerAttributes={"contextId": "ctx-acme-001", "planId": "150042-01", "type": "DC", "pensionIncomeGoalKey": ""},
            _growth=0.075, _swing=0.026),
    account(MAN, 204, 305, 9001, 9101, "Other Holdings", "Manual", "INVESTMENT", 500,
            accountType="Brokerage", accountTypeGroup="INVESTMENT", accountTypeNew="BROKERAGE", isManual=True,
            isManualPortfolio=True, balance=0, _growth=0.045, _swing=0.02),
    account(CRY, 205, 306, 9002, 9102, "Crypto Wallet", "Manual", "INVESTMENT", 470,
            accountType="Cryptocurrency", accountTypeGroup="INVESTMENT", accountTypeNew="CRYPTOCURRENCY",
            isManual=True, isManualPortfolio=True, isCrypto=True, balance=0, _growth=0.4, _swing=0.14),
    account(ESOG, 206, 307, 9003, 9103, "Acme Corp Stock Options", "Acme Corp", "INVESTMENT", 450,
            accountType="Stock Options", accountTypeGroup="INVESTMENT", accountTypeNew="ESOG", isManual=True,
            isEsog=True, ticker="ACME", currentPrice=46.00, isMarketPriced=True, trackVestedOptions=True,
            balance=0.0, _growth=0.10, _swing=0.06),
    account(CARD, 201, 308, 11, 25, "Rewards Visa", "Harbor Bank", "CREDIT_CARD", 600,
            accountType="Credit Card", accountTypeGroup="PERSONAL", accountTypeNew="CREDIT_CARD", balance=card_bal,
            creditLimit=15000.00, apr=21.99, minPaymentDue=35.00, dueDate=day(0).replace("today", "today+12"),
            lastPaymentAmount=0, accountNumber="xxxx9902", ownershipType="INDIVIDUAL",
            homeUrl="https://harbor-bank.example/", loginUrl="https://harbor-bank.example/login"),
    account(AUTO, 207, 309, 13, 26, "Auto Loan", "Metro Credit Union", "LOAN", 560,
            accountType="Auto Loan", accountTypeGroup="LOAN", accountTypeNew="AUTO", balance=14560.22,
            interestRate=4.90, originalLoanAmount=26500.00, amountDue=389.00, principalBalance=14560.22,
            homeUrl="https://metro-cu.example/", loginUrl="https://metro-cu.example/login"),
    account(MORT, 208, 310, 14, 27, "Home Mortgage", "Keystone Mortgage", "MORTGAGE", 600,
            accountType="Mortgage", accountTypeGroup="MORTGAGE", accountTypeNew="FIRST_MORTGAGE", balance=312400.00,
            interestRate=3.25, originalLoanAmount=380000.00, amountDue=1942.10, principalBalance=312400.00,
            homeUrl="https://keystone-mortgage.example/", loginUrl="https://keystone-mortgage.example/login"),
    account(HOME, 209, 311, 9004, 9104, "250 Harbor Way", "Home", "OTHER_ASSETS", 600,
            accountType="Real Estate", isManual=True, isHome=True, useHomeValuation=False, propertyType="SINGLE_FAMILY",
            addressline="250 Harbor Way", city="San Mateo", state="CA", zip="94401", balance=925000.00,
            _growth=0.05, _swing=0.0),
    account(FAM, 210, 312, 9007, 9107, "Loan from Parents", "Manual", "OTHER_LIABILITIES", 420,
            accountType="Other Liability", isManual=True, balance=5000.00, isLiability=True),
    account(JOINT, 211, 313, 15, 28, "Joint Checking", "Coastal Federal", "BANK", 600,
            accountType="Checking", accountTypeGroup="PERSONAL", accountTypeNew="CHECKING", balance=joint_bal,
            availableBalance=joint_bal, lastRefreshed=ms(12), accountNumber="xxxx2207", ownershipType="JOINT",
            homeUrl="https://coastal-federal.example/", loginUrl="https://coastal-federal.example/login",
            nextAction={"action": "MORE_INFO", "iconType": "ERROR", "aggregationErrorType": "PASSWORD_OR_QUESTIONS_INCORRECT",
                        "statusMessage": "Sign-in failed", "reportAction": "REPORT",
                        "nextActionMessage": "Coastal Federal did not accept the saved sign-in. Enter your user ID and password again.",
                        "prompts": [
                            {"label": "User ID", "isUsername": True, "parts": [{"id": "LOGIN", "name": "LOGIN", "type": "TEXT", "maxLength": 40, "value": "amorgan84"}]},
                            {"label": "Password", "isPassword": True, "parts": [{"id": "PASSWORD", "name": "PASSWORD", "type": "PASSWORD", "maxLength": 40}]}]}),
    account(OLD, 212, 314, 17, 29, "Lakeside Savings", "Lakeside Savings Bank", "BANK", 620,
            accountType="Savings", accountTypeGroup="PERSONAL", accountTypeNew="SAVINGS", balance=0.0,
            closedDate=day(200), closedComment="Moved to Harbor Bank", lastRefreshed=ms(201)),
]

grants = [
    {"grantId": 8001, "_userAccountId": ESOG, "grantName": "2021 New hire grant", "grantType": "ISO", "totalShares": 1200,
     "exercisePrice": 24.50, "vestingStartDate": day(1100), "vestingTotalMonth": 48,
     "vestingCliffMonth": 12, "vestingIntervalMonth": 1, "_expirationDate": "{today+2550}"},
    {"grantId": 8002, "_userAccountId": ESOG, "grantName": "2023 Refresh grant", "grantType": "ISO", "totalShares": 600,
     "exercisePrice": 38.00, "vestingStartDate": day(380), "vestingTotalMonth": 48,
     "vestingCliffMonth": 12, "vestingIntervalMonth": 1, "_expirationDate": "{today+3270}"},
]

# ------------------------------------------------------------------ people
address = {"address1": "250 Harbor Way", "address2": "", "city": "San Mateo", "state": "CA", "country": "US", "postalCode": "94401"}
self_person = {
    "id": 5001, "relationship": "SELF", "spouseId": 5002,
    "name": {"firstName": "Alex", "middleName": "J", "lastName": "Morgan", "suffix": ""},
    "birthday": {"day": "14", "month": "6", "year": "1984"}, "age": 41, "retirementAge": 65, "lifeExpectancy": 92,
    "maritalStatus": "MARRIED", "emailAddress": "alex.morgan@example.com", "phone": "6505550142", "homePhone": "",
    "address": address, "mailingAddress": address,
    "income": {"salary": 148000.0, "otherEmploymentIncome": 0.0, "otherNonEmploymentIncome": 1200.0},
    "annualSavings": {"calculatedValuePreference": "USER_INPUT", "userInputAnnualSavings": 24000.0, "aggregatedAnnualSavings": 21600.0},
    "annualSpending": {"calculatedValuePreference": "CALCULATED", "userInputAnnualSpending": 70000.0},
    "annualSpendingGoal": {"calculatedValuePreference": "USER_INPUT", "userInputAnnualSpendingGoal": 84000.0},
    "investableAssets": {"calculatedValuePreference": "CALCULATED", "userInputInvestableAssets": 250000.0},
    "networth": {"calculatedValuePreference": "CALCULATED", "userInputNetworth": 700000.0},
    "employmentStatus": "EMPLOYED", "employerName": "Acme Corp", "occupation": "Software Engineer",
    "taxFilingStatus": "MARRIED_FILING_JOINTLY", "numOfDependents": 1, "userRiskTolerance": "MEDIUM_RISK",
    "citizenshipStatus": "US_CITIZEN", "isRetired": False, "isEnrolled": True,
    "empowerContextProfiles": [{
        "empowerContextId": "ctx-acme-001", "empowerPersonId": "ep-77810", "empowerSponsorId": "sp-acme",
        "sponsorName": "Acme Corp 401(k) Plan", "salary": 148000.0, "additionalCompensation": 12000.0,
        "employmentStatus": "ACTIVE", "isDefault": True, "pdiFlag": False, "workEmail": "alex.morgan@acme.example",
        "workPhone": "6505550199", "defaultContextAccuCode": "ACME01",
        "homeAddresses": {"primary": address},
        "names": {"primary": {"firstName": "Alex", "middleName": "J", "lastName": "Morgan", "suffix": ""}}}],
}
spouse = {
    "id": 5002, "relationship": "SPOUSE", "spouseId": 5001,
    "name": {"firstName": "Sam", "middleName": "", "lastName": "Morgan", "suffix": ""},
    "birthday": {"day": "2", "month": "11", "year": "1986"}, "age": 38, "retirementAge": 65, "lifeExpectancy": 94,
    "maritalStatus": "MARRIED", "emailAddress": "sam.morgan@example.com",
    "income": {"salary": 92000.0, "otherEmploymentIncome": 0.0, "otherNonEmploymentIncome": 0.0},
    "employmentStatus": "EMPLOYED", "employerName": "Northwind Health", "occupation": "Nurse Practitioner",
    "isRetired": False, "isEnrolled": False, "empowerContextProfiles": [],
}
child = {
    "id": 5003, "relationship": "CHILD",
    "name": {"firstName": "Riley", "middleName": "", "lastName": "Morgan", "suffix": ""},
    "birthday": {"day": "23", "month": "3", "year": "2019"}, "age": 6, "empowerContextProfiles": [],
}

# ------------------------------------------------------------------ messages
messages = [
    {"userMessageId": 7001, "template": "EMERGENCY_FUND", "viewTemplate": "DEFAULT", "title": "Your emergency fund covers about 4 months",
     "summary": "Cash in your bank accounts would cover about four months of spending. Most plans aim for six.",
     "priority": "MEDIUM", "category": "INSIGHT", "component": "", "createdTime": ms(3), "updatedTime": ms(3),
     "lastViewedTime": -1, "isStale": False, "resources": [], "displayLocations": [],
     "action": [{"type": "URL", "label": "Open the savings planner", "key": "SAVINGS_PLANNER", "url": "#/savings-planner/emergency-fund"}]},
    {"userMessageId": 7002, "template": "SPENDING_UP", "viewTemplate": "DEFAULT", "title": "Spending on restaurants is up this month",
     "summary": "You spent more on restaurants in the last 30 days than your monthly average.",
     "priority": "LOW", "category": "INSIGHT", "component": "", "createdTime": ms(21), "updatedTime": ms(19),
     "lastViewedTime": ms(19), "isStale": False, "resources": [], "displayLocations": [],
     "action": [{"type": "URL", "label": "See spending", "key": "SPENDING", "url": "#/cash-flow/spending"}]},
    {"userMessageId": 7003, "template": "ACCOUNT_ERROR", "viewTemplate": "DEFAULT", "title": "Coastal Federal needs your attention",
     "summary": "We could not update Joint Checking. Sign in again to keep it current.",
     "priority": "HIGH", "category": "ACCOUNT", "component": "", "createdTime": ms(12), "updatedTime": ms(12),
     "lastViewedTime": -1, "isStale": False, "resources": [], "displayLocations": [],
     "action": [{"type": "URL", "label": "Fix the account", "key": "FIX", "url": "#/accounts/details?ua=1013"}]},
    {"userMessageId": 7004, "template": "WELCOME", "viewTemplate": "DEFAULT", "title": "Welcome to your dashboard",
     "summary": "Link your accounts to see your whole financial picture in one place.",
     "priority": "LOW", "category": "INSIGHT", "component": "", "createdTime": ms(400), "updatedTime": ms(380),
     "lastViewedTime": ms(398), "isStale": True, "resources": [], "displayLocations": [], "action": []},
    # A context prompt: shown as a sheet on the screen its display location names when that screen
    # posts an app action; its actions are the sheet's buttons (its help page, the checkup's tour).
    {"userMessageId": 7005, "template": "CHECKUP_REVIEW", "viewTemplate": "DEFAULT", "title": "Your checkup is ready",
     "explanation": "Two things stand out in your portfolio",
     "summary": "Your stocks are above your target allocation\nSome of your funds cost more than similar ones",
     "priority": "MEDIUM", "category": "CONTEXT_PROMPT", "component": "", "createdTime": ms(1), "updatedTime": ms(1),
     "lastViewedTime": -1, "isStale": False, "displayLocations": ["#/investment-checkup"],
     "resources": [{"type": "DATA", "alt": "", "url": "", "size": "",
                    "jsonContent": {"style": {"viewClass": "CheckMarkContextPromptView", "headerIcon": "ic_info"}}}],
     "action": [{"type": "URL", "label": "Show me", "key": "SHOW_ME", "url": "{root}help/userMessage?userMessageId=7005&isWebView=true"},
                {"type": "URL", "label": "Take the tour", "key": "TOUR", "url": "#/investment-checkup/stocks?showTutorial=true"},
                {"type": "DISMISS", "label": "Not now", "key": "NOT_NOW", "url": ""}]},
]
empty_messages = [
    {"userMessageId": 7101, "template": "WELCOME", "viewTemplate": "DEFAULT", "title": "Welcome to your dashboard",
     "summary": "Link your accounts to see your whole financial picture in one place.",
     "priority": "LOW", "category": "INSIGHT", "component": "", "createdTime": ms(0), "updatedTime": ms(0),
     "lastViewedTime": -1, "isStale": False, "resources": [], "displayLocations": [],
     "action": [{"type": "URL", "label": "Link an account", "key": "LINK", "url": "#/accounts/add"}]},
]

features = {"MYSTRATEGY_VIEW": False, "USER_REFERRAL_PROGRAM": False, "CRYPTO_CURRENCY": True, "REFETCH_TRANSACTION": True,
            "COMPLETENESS_METER": False, "PCB_OPEN_ACCOUNT": False, "PCB_JOINT_ACCOUNT": False, "PCC_WAITLIST": False,
            "WEB_LOAN_EDIT_ACCOUNT": True, "ADD_FUNDS_ELIGIBLE": False, "ENABLE_TOTP_AUTH": False,
            "WEB_EXCLUDE_INVESTMENT_INCOME": True, "SOCIAL_SECURITY_ESTIMATE_SSA": False,
            "ENABLE_RECURRING_TRANSFER": False, "ENABLE_ACAT_WITHDRAWAL_MOBILE": False}

main_user = {
    "key": "main", "samlResponse": "stub-saml-response-alex-morgan",
    "username": "alex.morgan@example.com", "userGuid": "5f0c2a9e-1b7d-4c3e-9a51-6d2f8e4b7a10", "userStage": "D",
    "participantContext": {"sponsorAcCuCode": "ACME01"},
    "uiPreferences": {
        "uiPreferences": {"showInvestmentIncomeInCashFlow": False, "firstTimeForecastExperience": False,
                          "firstTimePersonalSavingsStrategyWizard": False, "optedToAggregation": True,
                          "empowerCrossSellConsent": True},
        "features": features,
        "participantPreferences": {"institutionalPartnerName": "Empower", "aggregationLevel": "ALL"},
        "enabledFPTopicsList": ["RETIREMENT", "EMERGENCY_FUND", "DEBT_PAYDOWN"]},
    "funnelAttributes": {"daysSinceAggregationQualified": 300, "daysSinceQuestionnaireQualified": 300,
                         "daysSinceRegistration": 620, "offerMtr": True, "offerOnlineAdvice": True,
                         "onlineAdviceProgramName": "Online Advice", "mtrProgramName": "My Total Retirement",
                         "disclosureText": "Advisory services are offered by a registered investment adviser. Investing involves risk.",
                         "enrollmentStatus": "ENROLLED", "maEnrollmentStatus": None, "salesType": "", "isClient": False,
                         "referralCampaign": "", "userType": "PARTICIPANT", "maEnrollmentEligibility": True,
                         "clientReferralUrl": "", "talkableReferralUrl": ""},
    "targetSpending": {"monthlyTarget": 8000.00},
    "persons": [self_person, spouse, child],
    "accounts": accounts,
    "transactions": transactions,
    "holdings": holdings,
    "grants": grants,
    "customTags": custom_tags,
    "userMessages": messages,
}
empty_user = {
    "key": "empty", "samlResponse": "stub-saml-response-jamie-lee",
    "username": "jamie.lee@example.com", "userGuid": "0b8e7d34-52c1-4f6a-8e2d-3a9c1f7b5e21", "userStage": "A",
    "uiPreferences": {
        "uiPreferences": {"showInvestmentIncomeInCashFlow": False, "firstTimeForecastExperience": True,
                          "firstTimePersonalSavingsStrategyWizard": True, "optedToAggregation": False,
                          "empowerCrossSellConsent": False},
        "features": dict(features),
        "participantPreferences": {"institutionalPartnerName": "Empower", "aggregationLevel": "ALL"},
        "enabledFPTopicsList": []},
    "funnelAttributes": {"daysSinceAggregationQualified": -1, "daysSinceQuestionnaireQualified": -1,
                         "daysSinceRegistration": 0, "offerMtr": False, "offerOnlineAdvice": False,
                         "enrollmentStatus": None, "maEnrollmentStatus": None, "isClient": False,
                         "userType": "PARTICIPANT", "maEnrollmentEligibility": False},
    "targetSpending": {},
    "persons": [{"id": 6001, "relationship": "SELF",
                 "name": {"firstName": "Jamie", "middleName": "", "lastName": "Lee", "suffix": ""},
                 "birthday": {"day": "9", "month": "9", "year": "1995"}, "age": 29,
                 "emailAddress": "jamie.lee@example.com", "maritalStatus": "SINGLE", "empowerContextProfiles": []}],
    "accounts": [], "transactions": [], "holdings": [], "userMessages": empty_messages,
}

# User "pcb": a customer of the on-us bank (PCB) whose cash account transactions are not editable;
# a pending card payment can still be cancelled, and the footer of its transactions leads to the
# advisor contact form (transactions part).
PCB_CASH = 3001
pcb_user = {
    "key": "pcb", "samlResponse": "stub-saml-response-sam-rivera",
    "username": "sam.rivera@example.com", "userGuid": "9a3d6c21-7e4b-4f80-b2c5-1e8f0a6d4c37", "userStage": "D",
    "uiPreferences": {
        "uiPreferences": {"showInvestmentIncomeInCashFlow": False, "firstTimeForecastExperience": False,
                          "firstTimePersonalSavingsStrategyWizard": False, "optedToAggregation": True,
                          "empowerCrossSellConsent": True},
        "features": dict(features),
        "participantPreferences": {"institutionalPartnerName": "Empower", "aggregationLevel": "ALL"},
        "enabledFPTopicsList": []},
    "funnelAttributes": {"daysSinceAggregationQualified": 100, "daysSinceQuestionnaireQualified": 100,
                         "daysSinceRegistration": 200, "offerMtr": False, "offerOnlineAdvice": False,
                         "enrollmentStatus": None, "maEnrollmentStatus": None, "isClient": True,
                         "userType": "PARTICIPANT", "maEnrollmentEligibility": False},
    "targetSpending": {},
    "persons": [{"id": 7001, "relationship": "SELF",
                 "name": {"firstName": "Sam", "middleName": "", "lastName": "Rivera", "suffix": ""},
                 "birthday": {"day": "3", "month": "4", "year": "1988"}, "age": 36,
                 "emailAddress": "sam.rivera@example.com", "maritalStatus": "SINGLE", "empowerContextProfiles": []}],
    "accounts": [account(PCB_CASH, 401, 501, 17, 28, "Cash Account", "Empower Bank", "BANK", 200,
                         accountType="Checking", accountTypeGroup="PERSONAL", accountTypeNew="CHECKING",
                         balance=8200.00, availableBalance=8200.00, accountNumber="xxxx3001",
                         ownershipType="INDIVIDUAL", isOnUs=True, isOnUsBank=True)],
    "transactions": [
        {"userTransactionId": 300001, "userAccountId": PCB_CASH, "transactionDate": day(20), "description": "DIRECT DEPOSIT",
         "amount": 8000.00, "isCredit": True, "categoryId": CAT["PAYCHECKS"], "isEditable": False},
        {"userTransactionId": 300002, "userAccountId": PCB_CASH, "transactionDate": day(6), "description": "TRANSFER FROM SAVINGS",
         "amount": 600.00, "isCredit": True, "categoryId": CAT["TRANSFERS"], "isEditable": False},
        {"userTransactionId": 300003, "userAccountId": PCB_CASH, "transactionDate": day(1), "description": "CARD PAYMENT",
         "amount": 400.00, "isCredit": False, "categoryId": CAT["CREDIT_CARD_PAYMENTS"], "isEditable": False,
         "status": "pending", "isCancellable": True, "referenceId": "PCB-TRF-300003"}],
    "holdings": [], "userMessages": empty_messages,
}

# ------------------------------------------------------------------ account types and sites
own = [{"value": "INDIVIDUAL", "label": "Individual"}, {"value": "JOINT", "label": "Joint"}, {"value": "TRUST", "label": "Trust"}]
def t(value, label, children=None):
    x = {"value": value, "label": label}
    if children:
        x["children"] = children
    return x
account_types = [
    dict(t("BANK", "Cash", [t("PERSONAL", "Personal", [t("CHECKING", "Checking"), t("SAVINGS", "Savings"), t("MONEY_MARKET", "Money market"), t("CD", "Certificate of deposit")]),
                            t("BUSINESS", "Business", [t("CHECKING", "Checking"), t("SAVINGS", "Savings")])]), attributes={"availableOwnerships": own}),
    dict(t("INVESTMENT", "Investment", [
        t("RETIREMENT", "Retirement", [t("401K", "401(k)", [t("TRADITIONAL", "Traditional"), t("ROTH", "Roth")]),
                                       t("403B", "403(b)", [t("TRADITIONAL", "Traditional"), t("ROTH", "Roth")]),
                                       t("IRA", "IRA", [t("TRADITIONAL", "Traditional"), t("ROTH", "Roth"), t("ROLLOVER", "Rollover"), t("SEP", "SEP")])]),
        t("INVESTMENT", "Taxable", [t("BROKERAGE", "Brokerage"), t("ESPP", "Employee stock purchase plan"), t("CRYPTOCURRENCY", "Cryptocurrency"), t("ESOG", "Stock options")]),
        t("EDUCATIONAL", "Education", [t("529", "529 plan"), t("COVERDELL", "Coverdell ESA")])]), attributes={"availableOwnerships": own}),
    dict(t("CREDIT_CARD", "Credit card", [t("PERSONAL", "Personal", [t("CREDIT_CARD", "Credit card")]), t("BUSINESS", "Business", [t("CREDIT_CARD", "Credit card")])]),
         attributes={"availableOwnerships": json.dumps(own[:2])}),
    dict(t("LOAN", "Loan", [t("LOAN", "Loan", [t("AUTO", "Auto"), t("STUDENT", "Student"), t("PERSONAL", "Personal")])]), attributes={"availableOwnerships": own[:2]}),
    dict(t("MORTGAGE", "Mortgage", [t("MORTGAGE", "Mortgage", [t("FIRST_MORTGAGE", "First mortgage"), t("HELOC", "Home equity line")])]), attributes={"availableOwnerships": own}),
    t("OTHER_ASSETS", "Other asset"),
    t("OTHER_LIABILITIES", "Other liability"),
]
# The owners of the accounts that have an ownership type: Alex, with Sam for joint accounts.
owners = []
for a in accounts:
    if a.get("ownershipType") == "JOINT":
        a.setdefault("additionalAttributes", {})["jointAccountType"] = "JOINT_TENANTS_WITH_RIGHT_OF_SURVIVORSHIP"
    for person, role in ((5001, "PRIMARY"), (5002, "SECONDARY")):
        if a.get("ownershipType") in ("INDIVIDUAL", "JOINT") and (role == "PRIMARY" or a["ownershipType"] == "JOINT"):
            owners.append({"userId": 5001, "personId": person, "userAccountId": a["userAccountId"], "role": role, "percentage": 100})
main_user["personAccounts"] = owners
def owned(node, attributes):
    # The app reads the owner choices of the type level it reaches (a parent hands its own only to
    # its direct children), so every level of a product type carries them.
    node["attributes"] = attributes
    for c in node.get("children", []):
        owned(c, attributes)
for pt in account_types:
    if "attributes" in pt:
        owned(pt, pt["attributes"])

def login_prompts(uid_label="User ID"):
    return [{"label": uid_label, "isUsername": True, "parts": [{"id": "LOGIN", "name": "LOGIN", "type": "TEXT", "maxLength": 40}]},
            {"label": "Password", "isPassword": True, "parts": [{"id": "PASSWORD", "name": "PASSWORD", "type": "PASSWORD", "maxLength": 40}]}]

def site(sid, pid, name, org, types, pop, host, **kw):
    s = {"siteId": sid, "productId": pid, "name": name, "orgName": org, "accountTypes": types, "popularity": pop,
         "logoPath": "", "loginUrl": "https://%s/login" % host, "homeUrl": "https://%s/" % host,
         "prompts": login_prompts(), "instructions": "", "isLinkable": True}
    s.update(kw)
    return s

popular = [
    site(11, 21, "Harbor Bank", "Harbor Bank, N.A.", ["BANK", "CREDIT_CARD"], 980, "harbor-bank.example"),
    site(12, 23, "Summit Investments", "Summit Investments LLC", ["INVESTMENT"], 910, "summit-invest.example"),
    site(16, 24, "Empower", "Empower Retirement", ["INVESTMENT"], 900, "empower.example"),
    site(13, 26, "Metro Credit Union", "Metro Credit Union", ["BANK", "LOAN"], 760, "metro-cu.example"),
    site(14, 27, "Keystone Mortgage", "Keystone Mortgage Co.", ["MORTGAGE"], 720, "keystone-mortgage.example"),
    site(15, 28, "Coastal Federal", "Coastal Federal Savings", ["BANK", "CREDIT_CARD"], 700, "coastal-federal.example"),
    site(18, 30, "Northstar Card Services", "Northstar Card Services", ["CREDIT_CARD"], 680, "northstar-card.example",
         _accounts=[{"name": "Northstar Cash Back Card", "productType": "CREDIT_CARD", "accountTypeGroup": "PERSONAL",
                     "accountTypeNew": "CREDIT_CARD", "balance": 642.18, "creditLimit": 8000.00, "apr": 19.99,
                     "accountNumber": "xxxx3318"}]),
    site(19, 31, "Pioneer Brokerage", "Pioneer Brokerage Inc.", ["INVESTMENT"], 650, "pioneer-brokerage.example", isOAuth=True),
]
search = [
    site(17, 29, "Lakeside Savings Bank", "Lakeside Savings Bank", ["BANK"], 300, "lakeside-savings.example"),
    site(20, 32, "Granite State Credit Union", "Granite State CU", ["BANK", "LOAN", "CREDIT_CARD"], 240, "granite-cu.example",
         _accounts=[{"name": "Share Checking", "productType": "BANK", "accountTypeGroup": "PERSONAL", "accountTypeNew": "CHECKING",
                     "balance": 2350.44, "accountNumber": "xxxx0412"},
                    {"name": "Share Savings", "productType": "BANK", "accountTypeGroup": "PERSONAL", "accountTypeNew": "SAVINGS",
                     "balance": 9800.00, "apy": 0.75, "accountNumber": "xxxx0413"}]),
    site(21, 33, "Redwood Auto Finance", "Redwood Auto Finance", ["LOAN"], 180, "redwood-auto.example"),
    site(22, 34, "Bluebird Student Loans", "Bluebird Student Loan Servicing", ["LOAN"], 150, "bluebird-loans.example"),
    site(23, 35, "Harborview Trust Company", "Harborview Trust", ["INVESTMENT"], 120, "harborview-trust.example"),
]
def part(pid, ptype="TEXT", **kw):
    p = {"id": pid, "name": pid, "type": ptype}
    p.update(kw)
    return p
def field(label, *parts, **kw):
    f = {"label": label, "parts": list(parts)}
    f.update(kw)
    return f
name_field = lambda ph: field("Account name", part("name", placeholderValue=ph, maxLength=60))
balance_field = field("Balance", part("currentBalance", characterSet="NUMERIC", formatPrecision=2))
custom = [
    {"siteId": 9001, "productId": 9101, "name": "Investment holdings", "orgName": "Manual", "isManual": True,
     "isManualPortfolio": True, "accountTypes": ["INVESTMENT"], "prompts": [name_field("My brokerage account"), field("Firm name", part("firmName", maxLength=60))]},
    {"siteId": 9002, "productId": 9102, "name": "Cryptocurrency", "orgName": "Manual", "isManual": True,
     "isManualPortfolio": True, "isCrypto": True, "accountTypes": ["INVESTMENT"], "prompts": [name_field("My crypto wallet")]},
    {"siteId": 9003, "productId": 9103, "name": "Stock options", "orgName": "Manual", "isManual": True, "isEsog": True,
     "accountTypes": ["INVESTMENT"], "prompts": [name_field("Employer stock options"), field("Company name", part("companyName", maxLength=60)),
                                              field("Ticker", part("ticker", maxLength=10)),
                                              field("", part("trackOnlyUnvestedOptions", "CHECKBOX", value="false"), isRequired=False)]},
    {"siteId": 9004, "productId": 9104, "name": "Home", "orgName": "Manual", "isManual": True, "isHome": True,
     "accountTypes": ["OTHER_ASSETS"], "prompts": [field("Address", part("addressline", maxLength=80)), field("City", part("city", maxLength=40)),
                                                 field("State", part("state", maxLength=2)), field("ZIP code", part("zip", characterSet="NUMERIC", maxLength=5)), balance_field]},
    {"siteId": 9005, "productId": 9105, "name": "Cash", "orgName": "Manual", "isManual": True,
     "accountTypes": ["BANK"], "prompts": [name_field("Cash on hand"), balance_field]},
    {"siteId": 9006, "productId": 9106, "name": "Other asset", "orgName": "Manual", "isManual": True,
     "accountTypes": ["OTHER_ASSETS"], "prompts": [name_field("Car, jewelry, collectibles"), balance_field]},
    {"siteId": 9007, "productId": 9107, "name": "Other liability", "orgName": "Manual", "isManual": True,
     "accountTypes": ["OTHER_LIABILITIES"], "prompts": [name_field("Money owed"), balance_field]},
    {"siteId": 9008, "productId": 9108, "name": "Loan", "orgName": "Manual", "isManual": True,
     "accountTypes": ["LOAN"], "prompts": [name_field("Personal loan"), balance_field,
                                          field("Interest rate", part("interestRate", characterSet="NUMERIC", formatPrecision=2, formatSymbol="%", isOptional=True))]},
]

# ------------------------------------------------------------------ planning (education planner reference data, seeded goals)
colleges = [{"collegeName": n, "collegeState": st, "inStateTuition": i, "outOfStateTuition": o} for n, st, i, o in [
    ("Bayview State University", "CA", 14200.0, 44100.0),
    ("Bayview City College", "CA", 1380.0, 11900.0),
    ("Golden Coast University", "CA", 58900.0, 58900.0),
    ("Redwood Technical Institute", "CA", 61300.0, 61300.0),
    ("Cascade State University", "OR", 12600.0, 38900.0),
    ("Evergreen Valley College", "WA", 11800.0, 40200.0),
    ("Lone Star Polytechnic", "TX", 11400.0, 39800.0),
    ("Great Lakes University", "MI", 16900.0, 52300.0),
    ("New England Liberal Arts College", "MA", 62100.0, 62100.0),
    ("Hudson Valley State University", "NY", 9800.0, 27600.0),
    ("Sunshine State University", "FL", 6400.0, 28700.0),
    ("Rocky Mountain State University", "CO", 12400.0, 38100.0),
]]
state_tuitions = [{"state": n, "stateAbbr": a, "inStateTuition": i, "outOfStateTuition": o, "privateTuition": p} for n, a, i, o, p in [
    ("California", "CA", 32600.0, 61300.0, 71800.0), ("Oregon", "OR", 29100.0, 55200.0, 66400.0),
    ("Washington", "WA", 28700.0, 56900.0, 67200.0), ("Texas", "TX", 27400.0, 52100.0, 64900.0),
    ("Michigan", "MI", 30200.0, 63400.0, 62500.0), ("Massachusetts", "MA", 33800.0, 58700.0, 79200.0),
    ("New York", "NY", 28900.0, 47600.0, 74300.0), ("Florida", "FL", 22800.0, 44500.0, 61800.0),
    ("Colorado", "CO", 29600.0, 55300.0, 68100.0),
]]
main_user["_planGoals"] = [
    {"goalCategoryKey": "EDUCATION", "goalCategory": "EDUCATION", "goalType": "EXPENSE", "goalName": "Education",
     "goalDescription": "Riley's college", "startAge": 18, "duration": 4, "annualAmount": 30000.0, "personId": "5003",
     "additionalAttributes": {"version": "2", "educationType": "HIGHER_EDUCATION", "studentBirthYear": "2019",
                              "studentSchoolStartAge": "18", "personAccounts": "[]",
                              "collegeAccountSummary": json.dumps({"currentAccountValues": {"calculatedValue": 0, "userInputValue": 12000.0, "calculatedValuePreference": "USER_INPUT", "empty": False},
                                                                   "annualCollegeSavings": {"calculatedValue": 0, "userInputValue": 3600.0, "calculatedValuePreference": "USER_INPUT", "empty": False},
                                                                   "contributionFrequency": "MONTHLY"})}}]

data = {
    "_comment": [
        "Seed data of the stub server that stands in for the app's server (see ServerState).",
        "\"{today-N}\" becomes the date N days before the load day (yyyy-MM-dd); \"{today-N|ms}\" epoch ms of that day.",
        "Keys starting with _ are server-only (never sent): _growth/_swing drive market-value histories,",
        "_assetClass/_sector classify holdings, _postLoginAction marks a message for the post-login action,",
        "_accounts of a site are the accounts linking it finds (createAggregatedAccount); _userAccountId ties a grant to its account.",
        "Field names inside accounts, transactions, holdings, persons, messages are those of the app's model classes."],
    "querySessionInterval": 15,
    "accountTypes": account_types,
    "popularSites": popular,
    "searchSites": search,
    "customProducts": custom,
    "securities": securities,
    "categories": categories,
    "tags": tags,
    "users": [main_user, empty_user, pcb_user],
    "colleges": colleges,
    "stateAverageTuitions": state_tuitions,
}

out = sys.argv[1] if len(sys.argv) > 1 else "default.json"
with open(out, "w") as f:
    json.dump(data, f, indent=1, ensure_ascii=False)
    f.write("\n")
print("wrote", out, len(transactions), "transactions", file=sys.stderr)
